/*
 * Holds one permission name constant, nested under a permission class.
 */
package com.dralaza.ourschoolbus;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.dralaza.ourschoolbus.permission.C2D_MESSAGE";
  }
}
