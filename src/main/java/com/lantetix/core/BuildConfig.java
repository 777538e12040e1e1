package com.lantetix.core;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lantetix.core";
  public static final String BUILD_TYPE = "release";
  public static final String ENVIRONMENT = "production";
  public static final int SDK_VERSION = 112;
}
