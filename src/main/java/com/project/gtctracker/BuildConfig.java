package com.project.gtctracker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.project.gtctracker";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.1.13";
  public static final int VERSION_CODE = 56;
}
