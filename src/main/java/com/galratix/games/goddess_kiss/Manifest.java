/*
 * Exposes the app's cloud-to-device message permission name as a string constant.
 */
package com.galratix.games.goddess_kiss;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.galratix.games.goddess_kiss.permission.C2D_MESSAGE";
  }
}
