/*
 * Holds the app-scoped permission name string for JPush message delivery as a constant.
 */
package com.ixsario.zhidian;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.ixsario.zhidian.permission.JPUSH_MESSAGE" ;
  }
}
