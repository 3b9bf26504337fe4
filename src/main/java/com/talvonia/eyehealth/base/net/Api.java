package com.talvonia.eyehealth.base.net;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The network service, pointed at the cloud (DOMAIN_WIFI) or at the LAN server the user typed.
 */
public class Api {
    /**
     * The cloud server: a setting, the system property "eyehealth.domain.wifi", else the stand-in
     * server on this machine.
     */
    public static String DOMAIN_WIFI = System.getProperty("eyehealth.domain.wifi", "http://127.0.0.1:8090/");

    private static ApiService apiService;

    public static ApiService getApiService() {
        return apiService;
    }

    public static void init(String baseUrl) {
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
