/*
 * Exposes the app's custom message-permission name as a compile-time constant.
 */
package com.torvono.earlylearningacademy;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "mobi.callerel.tc.china.permission.C2D_MESSAGE";
  }
}
