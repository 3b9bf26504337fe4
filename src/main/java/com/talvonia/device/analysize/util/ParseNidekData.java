package com.talvonia.device.analysize.util;

import com.talvonia.device.analysize.entity.OlEyes;
import com.talvonia.device.analysize.entity.OrEyes;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Readings of the refractometers. Every machine (BLE, TCP or through a bluetooth box) is taken in
 * one plain text form, a line each:
 * <pre>
 * R sphere cylinder axis     the right eye, e.g. "R -1.25 -0.50 180"
 * L sphere cylinder axis     the left eye,  e.g. "L +0.50 -0.25 90"
 * PD millimetres             the pupillary distance, e.g. "PD 62"
 * </pre>
 * Sphere and cylinder are signed diopters, the axis whole degrees from 0 to 180. Any other line is
 * skipped.
 */
public class ParseNidekData {
    private static final Pattern EYE = Pattern.compile("([RL])\\s+([+-]?\\d+(?:\\.\\d+)?)\\s+([+-]?\\d+(?:\\.\\d+)?)\\s+(\\d{1,3})");
    private static final Pattern PD = Pattern.compile("PD\\s+(\\d+(?:\\.\\d+)?)");

    /**
     * The spherical equivalent: sphere plus half the cylinder, both in diopters as text ("+1.25").
     */
    public static Double getSe(String dc, String ds) {
        return Double.parseDouble(ds) + Double.parseDouble(dc) / 2;
    }

    /**
     * The right eye's readings in text, in their order; empty without one.
     */
    public static List<OrEyes> getOrEyes(String text) {
        List<OrEyes> readings = new ArrayList<>();
        for (String[] values : eyeLines(text, "R")) {
            readings.add(new OrEyes(values[0], values[1], values[2]));
        }
        return readings;
    }

    /**
     * The left eye's readings in text, in their order; empty without one.
     */
    public static List<OlEyes> getOlEyes(String text) {
        List<OlEyes> readings = new ArrayList<>();
        for (String[] values : eyeLines(text, "L")) {
            readings.add(new OlEyes(values[0], values[1], values[2]));
        }
        return readings;
    }

    /**
     * The last pupillary distance in text, in millimetres; null without one.
     */
    public static String getPd(String text) {
        String pd = null;
        for (String line : text.split("\\r?\\n")) {
            Matcher matcher = PD.matcher(line.trim());
            if (matcher.matches()) {
                pd = matcher.group(1);
            }
        }
        return pd;
    }

    /**
     * Sphere, cylinder and axis of each well-formed line of the eye ("R" or "L").
     */
    private static List<String[]> eyeLines(String text, String eye) {
        List<String[]> found = new ArrayList<>();
        for (String line : text.split("\\r?\\n")) {
            Matcher matcher = EYE.matcher(line.trim());
            if (matcher.matches() && matcher.group(1).equals(eye) && Integer.parseInt(matcher.group(4)) <= 180) {
                found.add(new String[]{matcher.group(2), matcher.group(3), matcher.group(4)});
            }
        }
        return found;
    }
}
