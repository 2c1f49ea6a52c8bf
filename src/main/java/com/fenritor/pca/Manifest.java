package com.fenritor.pca;

public final class Manifest {

  /**
   * The name is the package plus ".permission.C2D_MESSAGE", the form GCM expects for the app's
   * receive permission.
   */
  public static final class permission {

    /**
     * Permission to access Google C2D Messaging service.
     */
    public static final String C2D_MESSAGE="com.fenritor.pca.permission.C2D_MESSAGE";

  }
}
