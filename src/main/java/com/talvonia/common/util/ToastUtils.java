package com.talvonia.common.util;

import android.widget.Toast;

public class ToastUtils {
    /**
     * Must be called on the main thread.
     */
    public static void showToast(String message) {
        Toast.makeText(Utils.getApp(), message, Toast.LENGTH_SHORT).show();
    }
}
