/*
 * Holds one user id for the whole process in an eagerly created singleton; it is null until
 * setUserId is called and is kept only in memory.
 */
package com.talvonia.common.util;

/**
 * The logged-in user's id, set at login.
 */
public class DataCenterUtils {
    private static final DataCenterUtils INSTANCE = new DataCenterUtils();
    private String userId;

    public static DataCenterUtils getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
