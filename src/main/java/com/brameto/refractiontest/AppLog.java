/*
 * Log output of the refraction classes: log at debug level, info at info level.
 */
package com.brameto.refractiontest;

import android.util.Log;

class AppLog {
    static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
