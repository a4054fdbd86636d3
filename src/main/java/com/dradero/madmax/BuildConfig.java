package com.dradero.madmax;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dradero.madmax";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "armProd";
  public static final int VERSION_CODE = 3001;
  public static final String VERSION_NAME = "";
  public static final String FLAVOR_abi = "arm";
  public static final String FLAVOR_ver = "prod";
}
