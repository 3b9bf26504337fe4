package com.talvonia.device.analysize.entity;

/**
 * A refractometer's reading of the 左 eye.
 */
public class OlEyes extends Eyes {

    public OlEyes(String ds, String dc, String axis) {
        super(ds, dc, axis);
    }
}
