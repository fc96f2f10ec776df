package com.tencent.buglyx;

public final class BuildConfig {
  public static final String CUT_APPLICATION_ID = "com.ptu.photoeditor";
  @Deprecated public static final String APPLICATION_ID = "com.tencent.buglyx";
  public static final String FLAVOR = "";
  public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
  public static final String CUT_VERSION_NAME = "1.0.4";
  public static final String HOST = "example-host.example";
  public static final short CUT_PRODUCT_ID = 31801;
  public static final boolean DEBUG = false;
  public static final int CUT_VERSION_CODE = 8;
  public static final String LIBRARY_PACKAGE_NAME = "com.tencent.buglyx";
  public static final int VERSION_CODE = -1;
  public static final boolean CUT_DEBUG = false;
  public static final String VERSION_NAME = "unspecified";
  public static final boolean LIBRARY_DEBUG = false;
  public static final String CUT_VERSION_FULL = "1.0.4.1010";
  public static final int CUT_TARGET_SDK = 26;
  public static final boolean HUAWEI_PRODUCT = false;
  public static final String BUILD_TYPE = "release";
  public static final boolean CN_PRODUCT = true;
  public static final boolean QA_BUILD = false;
  public static final String VERSION_NAME_FULL = "unspecified-release";
}
