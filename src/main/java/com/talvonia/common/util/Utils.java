package com.talvonia.common.util;

import android.app.Application;

/**
 * The application object, as blankj's Utils keeps it (SgApp initialises it).
 */
public class Utils {
    public static Application getApp() {
        return com.blankj.utilcode.util.Utils.getApp();
    }
}
