package com.ixsario.zhidian;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
