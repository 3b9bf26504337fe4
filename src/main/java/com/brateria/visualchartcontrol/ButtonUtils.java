package com.brateria.visualchartcontrol;

import android.os.SystemClock;

/**
 * Touch-click throttle shared by every screen: a click closer than MIN_CLICK_DELAY_TIME to the
 * last accepted one is rejected.
 */
public class ButtonUtils {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;

    public static boolean isFastClick() {
        long time = SystemClock.elapsedRealtime();
        if (lastClickTime > 0 && time - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
