package com.melreTia.main;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melreTia.frigoglass.QC";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Flavor_Frigoglass_QC";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "1.11";
  public static final boolean IS_AUTODFU = false;
  public static final boolean IS_FRIGOGLASS = true;
  public static final boolean IS_FRIGOGLASS_QC = true;
  public static final boolean IS_FRIGOGLASS_QC3 = false;
  public static final boolean IS_SOLLATEK_FFMB_PARAM_SET = false;
  public static final String BUGFENDER_KEY = "YOUR_BUGFENDER_KEY";
}
