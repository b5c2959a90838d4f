/*
 * Holds the custom permission name for push message delivery.
 */
package com.gardadex.beidoucircle;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.gardadex.beidoucircle.permission.JPUSH_MESSAGE";
  }
}
