/*
 * Holds the app's custom permission name for push messages as a constant.
 */
package com.dalsaza.project;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.dalsaza.project.permission.JPUSH_MESSAGE";
  }
}
