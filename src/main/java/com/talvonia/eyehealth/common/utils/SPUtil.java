/*
 * Reads and writes single values in a private SharedPreferences file, picking the typed getter or
 * putter from the runtime type of the value passed.
 */
package com.talvonia.eyehealth.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values in a named preferences file; the type of the default picks the type read.
 */
public class SPUtil {

    /**
     * Integer, Boolean and Long are tried in turn, and anything else is read as a String. The
     * default must be one of these four types or null, and the caller casts the Object result
     * back.
     */
    public static Object getData(Context context, String spFile, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(spFile, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }

    public static void putData(Context context, String spFile, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(spFile, Context.MODE_PRIVATE).edit();
        // The value's class picks the putter the same way, so a key written as a Long must later
        // be read with a Long default.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read straight after sees the new value.
        editor.apply();
    }
}
