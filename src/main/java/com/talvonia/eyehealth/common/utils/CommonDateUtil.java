package com.talvonia.eyehealth.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonDateUtil {

    /**
     * The day of a time in milliseconds, as yyyy-MM-dd; "" for none.
     */
    public static String getDateWithMillis(Long millis) {
        if (millis == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * Today, as yyyy-MM-dd.
     */
    public static String getCurrentDate() {
        return getDateWithMillis(System.currentTimeMillis());
    }
}
