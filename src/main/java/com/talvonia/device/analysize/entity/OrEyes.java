package com.talvonia.device.analysize.entity;

/**
 * A refractometer's reading of the 右 eye.
 */
public class OrEyes extends Eyes {

    public OrEyes(String ds, String dc, String axis) {
        super(ds, dc, axis);
    }
}
