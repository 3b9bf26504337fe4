package com.talvonia.eyehealth.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talvonia.common.util.Utils;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoModel;
import com.talvonia.eyehealth.common.entity.LoginResponse;
import com.talvonia.eyehealth.common.entity.PlanBaseInfo;
import com.talvonia.eyehealth.common.entity.StudentInfo;

/**
 * What the screens hand on to each other. The user and the plans' screening bodies are kept in
 * preferences, so an offline login finds the user's database and plans again.
 */
public class DataCenter {
    private static final DataCenter INSTANCE = new DataCenter();
    private final Gson gson = new Gson();
    private String currentScreenMachine;
    /**
     * The chosen machine's place in the device menu, as text (Weilun 4, Suowei 5).
     */
    private String deviceType;
    private String currentPlanCode;
    /**
     * The student chosen for the next check (link style WIFI: the plan's row).
     */
    private ScreeningPlanInfoModel planInfoModel;
    /**
     * The student chosen for the next check (link style local: looked up by card number).
     */
    private StudentInfo studentInfo;

    public static DataCenter getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return Utils.getApp().getSharedPreferences("data_center", Context.MODE_PRIVATE);
    }

    public String getCurrentScreenMachine() {
        return currentScreenMachine;
    }

    public void setCurrentScreenMachine(String currentScreenMachine) {
        this.currentScreenMachine = currentScreenMachine;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public LoginResponse.DataBean getUserData() {
        return gson.fromJson(preferences().getString("user_data", null), LoginResponse.DataBean.class);
    }

    public void setUserData(LoginResponse.DataBean userData) {
        preferences().edit().putString("user_data", gson.toJson(userData)).apply();
    }

    public String getCurrentPlanCode() {
        return currentPlanCode;
    }

    public void setCurrentPlanCode(String currentPlanCode) {
        this.currentPlanCode = currentPlanCode;
    }

    public PlanBaseInfo.ScreeningBody getPlanScreeningBody(String planCode) {
        return gson.fromJson(preferences().getString("plan_" + planCode, null), PlanBaseInfo.ScreeningBody.class);
    }

    public void setPlanScreeningBody(String planCode, PlanBaseInfo.ScreeningBody screeningBody) {
        preferences().edit().putString("plan_" + planCode, gson.toJson(screeningBody)).apply();
    }

    public void setStudentInfoWifiStyle(ScreeningPlanInfoModel planInfoModel) {
        this.planInfoModel = planInfoModel;
    }

    public ScreeningPlanInfoModel getPlanInfoModel() {
        return planInfoModel;
    }

    public void setStudentInfo(StudentInfo studentInfo) {
        this.studentInfo = studentInfo;
    }

    public StudentInfo getStudentInfo() {
        return studentInfo;
    }

    /**
     * The card number of studentInfo; null without one.
     */
    public String getCurrentStudentIdCard() {
        return studentInfo == null ? null : studentInfo.getCardNo();
    }
}
