/*
 * Writes debug messages to Logcat, always under the same tag.
 */
package com.talvonia.common.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "EyeHealth";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
