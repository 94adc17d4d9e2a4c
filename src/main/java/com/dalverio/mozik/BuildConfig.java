package com.dalverio.mozik;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalverio.mozik";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_wandoujia";
  public static final int VERSION_CODE = 31;
  public static final String VERSION_NAME = "1.0.0";
}
