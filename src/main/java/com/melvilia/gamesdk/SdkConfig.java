/*
 * Fixed build constants for the SDK package, debug flag and version; the panel's JavaScript bridge
 * returns VERSION_NAME to page scripts.
 */
package com.melvilia.gamesdk;

public final class SdkConfig {
  public static final String PACKAGE_NAME = "com.melvilia.gamesdk";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String EXTRA = "";
  public static final String VERSION_NAME = "3.5.2";
  public static final int VERSION_CODE = 58;
}
