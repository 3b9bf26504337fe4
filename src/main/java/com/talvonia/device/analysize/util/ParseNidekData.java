package com.talvonia.device.analysize.util;

/**
 * Readings of the refractometers.
 */
public class ParseNidekData {

    /**
     * The spherical equivalent: sphere plus half the cylinder, both in diopters as text ("+1.25").
     */
    public static Double getSe(String dc, String ds) {
        return Double.parseDouble(ds) + Double.parseDouble(dc) / 2;
    }
}
