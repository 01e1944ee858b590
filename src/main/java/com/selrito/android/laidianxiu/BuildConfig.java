package com.selrito.android.laidianxiu;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.colorcallscreen.phonecall.fb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Apk1001";
  public static final int VERSION_CODE = 2020101215;
  public static final String VERSION_NAME = "2020.1012.15";
  public static final boolean LOG_INFO = false;
}
