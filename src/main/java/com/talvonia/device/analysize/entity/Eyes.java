package com.talvonia.device.analysize.entity;

import java.util.Locale;

/**
 * One eye's reading of a refractometer, as the machine sends it: sphere (ds) and cylinder (dc) in
 * signed diopters ("-1.25"), the axis in degrees ("180").
 */
public class Eyes {
    private String ds;
    private String dc;
    private String axis;

    public Eyes(String ds, String dc, String axis) {
        this.ds = ds;
        this.dc = dc;
        this.axis = axis;
    }

    public String getDs() {
        return ds;
    }

    public String getDc() {
        return dc;
    }

    public String getAxis() {
        return axis;
    }

    /**
     * The same correction with a minus cylinder: a plus cylinder goes into the sphere, turns
     * negative and its axis turns by 90 degrees; a minus cylinder stays as it is.
     */
    public void toMinusCyl() {
        double cyl = Double.parseDouble(dc);
        if (cyl > 0) {
            ds = String.format(Locale.US, "%+.2f", Double.parseDouble(ds) + cyl);
            dc = String.format(Locale.US, "%+.2f", -cyl);
            int degrees = Integer.parseInt(axis);
            axis = String.valueOf(degrees > 90 ? degrees - 90 : degrees + 90);
        }
    }
}
