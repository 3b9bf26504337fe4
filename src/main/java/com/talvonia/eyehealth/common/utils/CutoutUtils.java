package com.talvonia.eyehealth.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Screen cutout (notch) and navigation bar sizes for the full-screen screens.
 */
public class CutoutUtils {

    /**
     * The system's navigation bar height in pixels, 0 where the system names none.
     */
    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Whether the screen has a cutout. Known only from API 28 and once the window has insets;
     * otherwise false.
     */
    public static boolean hasNotch(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
