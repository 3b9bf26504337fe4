package com.talvonia.eyehealth;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bat.screencommon";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "screencommon";
  public static final int VERSION_CODE = 110024;
  public static final String VERSION_NAME = "1.1.3.1116";
  public static final Boolean openLogin = true;
  public static final Boolean testRepeatUpload = false;
}
