package com.zalrivex.gourddoll.wordcrush;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalrivex.gourddoll.wordcrush";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 197;
  public static final String VERSION_NAME = "3.8.7";
  public static final String APPS_FLYER_DEV_KEY = "YOUR_APPS_FLYER_DEV_KEY";
  public static final String GCM_PROJECT_NUMBER = "YOUR_GCM_PROJECT_NUMBER";
  public static final boolean LOG_DEBUG = false;
  public static final String FLURRY_ID = "YOUR_FLURRY_ID";
}
