/*
 * One refraction reading as display text, built by RefractionMath.toResult: sphere and cylinder in
 * diopters ("+1.25D", "-0.5D") and the axis in whole degrees ("87°", or "-" when there is no
 * cylinder).
 */
package com.brameto.refractiontest;

public class Result {
    /** Sphere. */
    public String degree;
    /** Cylinder. */
    public String astigmia;
    /** Axis. */
    public String theta;
}
