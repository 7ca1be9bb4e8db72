package com.torvono.earlylearningacademy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "mobi.callerel.tc.china";
  public static final String FLAVOR = "tcChina";
  public static final String FLAVOR_market = "tc";
  public static final String FLAVOR_locale = "china";
  public static final int VERSION_CODE = 29802;
  public static final String VERSION_NAME = "2.98.3.02";
}
