package com.teldafen.lz.and360;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
