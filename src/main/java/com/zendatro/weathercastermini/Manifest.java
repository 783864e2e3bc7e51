/*
 * Holds permission name strings as compile-time constants in a nested class, read as
 * Manifest.permission followed by the constant name.
 */
package com.zendatro.weathercastermini;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.example.gcm.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.zendatro.weathercastermini.permission.MAPS_RECEIVE";
    public static final String UA_DATA = "com.zendatro.weathercastermini.permission.UA_DATA";
  }
}
