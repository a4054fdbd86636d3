/*
 * Holds the permission name string this package declares, as a constant.
 */
package com.dradero.madmax;

public final class Manifest {
  public final static class permission {
    public static final String C2D_MESSAGE = "com.dradero.madmax.permission.C2D_MESSAGE";
  }
}
