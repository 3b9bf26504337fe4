/*
 * Holds static settings shared across the app: a time interval, the option labels offered for
 * chart readings and other outcomes, a default pad width and a list of MAC address strings. The
 * lists are public, mutable and filled once by instance initializers in anonymous subclasses.
 */
package com.brateria.visualchartcontrol;

import java.util.ArrayList;
import java.util.List;

public class Config {
    public static long timeInterval = 1000;
    /**
     * Decimal labels from 4.0 to 5.3 in steps of 0.1, 14 entries.
     */
    public static List<String> chartList = new ArrayList<String>(){
        {
            add("4.0");
            add("4.1");
            add("4.2");
            add("4.3");
            add("4.4");
            add("4.5");
            add("4.6");
            add("4.7");
            add("4.8");
            add("4.9");
            add("5.0");
            add("5.1");
            add("5.2");
            add("5.3");
        }
    };

    /**
     * The result screen's picker appends these 17 entries after the 14 chart labels.
     */
    public static List<String> othersList = new ArrayList<String>(){
        {
            add("3.3");
            add("3.4");
            add("3.5");
            add("3.6");
            add("3.7");
            add("3.8");
            add("3.9");
            add("指数50");
            add("指数40");
            add("指数20");
            add("指数10");
            add("眼前手动");
            add("无光感");
            add("光感");
            add("义眼");
            add("拒查");
            add("其他");
        }
    };

    /**
     * Default returned by ConfigModel.getPadWidth when no pad width has been stored.
     */
    public static int padW = 213;

    public static List<String> macList = new ArrayList<String>(){
        {
            add("02:00:00:00:00:01");
        }
    };
}
