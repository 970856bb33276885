package com.example.qwanapp;

/**
 * <p>This <code>Manifest</code> class provides name constants for the app's permissions.
 */
public final class Manifest {
  /**
   * <p>Provides name constants for app's permissions.
   */
  public static final class permission {
    /**
     * Each constant prefixes the package name, so these permission strings must change if the
     * application id changes.
     */
    public static final java.lang.String C2D_MESSAGE = "com.example.qwanapp.permission.C2D_MESSAGE";

    public static final java.lang.String JPUSH_MESSAGE = "com.example.qwanapp.permission.JPUSH_MESSAGE";

    public static final java.lang.String MIPUSH_RECEIVE = "com.example.qwanapp.permission.MIPUSH_RECEIVE";
  }

}
