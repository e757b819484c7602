/*
 * Declares the app's C2D_MESSAGE permission name as a constant under Manifest.permission.
 */
package com.pelsarix.torch;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "";
  }
}
