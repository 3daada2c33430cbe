package com.elladex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elladex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodTradeLightOpensans";
  public static final int VERSION_CODE = 115;
  public static final String VERSION_NAME = "6.9.9.3";
  public static final String FLAVOR_brand = "trade";
  public static final String FLAVOR_server = "prod";
  public static final String FLAVOR_theme = "light";
  public static final String FLAVOR_fonts = "opensans";
}
