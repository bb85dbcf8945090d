package com.Talberio.WarmPlayer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.Talberio.WarmPlayer";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.026_4";
  public static final long VERSION_CODE = 4L;
}
