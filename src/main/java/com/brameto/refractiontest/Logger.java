/*
 * Debug log output of Refraction and the RefractionTriple helpers.
 */
package com.brameto.refractiontest;

import android.util.Log;

class Logger {
    static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
