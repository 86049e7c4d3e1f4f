package com.telrovan.mcscan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telrovan.scanitgl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "scanitgl";
  public static final int VERSION_CODE = 10548;
  public static final String VERSION_NAME = "23.20.00";
  public static final String BUILD_VARIANT = "gl";
  public static final String COUPONS_BANNER_OPCO = "GNTL";
  public static final String VENMO_DEV_PROFILE = "<VENMO_DEV_PROFILE_ID>";
  public static final String VENMO_PROD_PROFILE = "<VENMO_PROD_PROFILE_ID>";
}
