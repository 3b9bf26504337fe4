package com.talvonia.eyehealth.base;

import android.app.Application;

import com.talvonia.eyehealth.base.net.Api;

import org.litepal.LitePal;

/**
 * The application: keeps the link style (1 WIFI: the cloud server, 2 local: a LAN server) and
 * starts the local database and the network service.
 */
public class SgApp extends Application {
    /**
     * Whether the device had a network at the last login.
     */
    public static boolean isConnected;
    private static int currentLinkStyle = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        com.blankj.utilcode.util.Utils.init(this);
        LitePal.initialize(this);
        initService(Api.DOMAIN_WIFI);
    }

    public static int getCurrentLinkStyle() {
        return currentLinkStyle;
    }

    public static void setCurrentLinkStyle(int linkStyle) {
        currentLinkStyle = linkStyle;
    }

    /**
     * Points the network service at baseUrl.
     */
    public void initService(String baseUrl) {
        Api.init(baseUrl);
    }
}
