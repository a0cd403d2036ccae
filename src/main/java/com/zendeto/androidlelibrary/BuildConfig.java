package com.zendeto.androidlelibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zendeto.androidlelibrary";
  public static final String BUILD_TYPE = "release";
  public static final String WELLINGTON_KEY = "YOUR_WELLINGTON_KEY";
  public static final boolean IS_TESTMODE = false;
  public static final boolean IS_SDK = false;
  public static final boolean IS_FFMB_PARA_SET = false;
  public static final boolean IS_FIRMWARE_WITHOUT_ZERO = false;
  public static final boolean IS_IFSA_SDK = false;
}
