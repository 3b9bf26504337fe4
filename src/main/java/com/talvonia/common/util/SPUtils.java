package com.talvonia.common.util;

/**
 * App-wide settings in the default preferences file (handed on to blankj's SPUtils).
 */
public class SPUtils {
    private static final SPUtils INSTANCE = new SPUtils();

    public static SPUtils getInstance() {
        return INSTANCE;
    }

    /**
     * "" when nothing is stored.
     */
    public String getString(String key) {
        return com.blankj.utilcode.util.SPUtils.getInstance().getString(key);
    }

    public void put(String key, String value) {
        com.blankj.utilcode.util.SPUtils.getInstance().put(key, value);
    }
}
