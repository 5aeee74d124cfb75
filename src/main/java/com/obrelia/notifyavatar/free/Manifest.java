/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.obrelia.notifyavatar.free;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.obrelia.notifygirl.free.permission.C2D_MESSAGE";
  }
}
