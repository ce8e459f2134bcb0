/*
 * Integer constants naming the build flavors and the flavor this build uses. Because value is a
 * compile-time constant, code that compares against it has the value built in and must be
 * recompiled when it changes.
 */
package com.bralelix.wakelockdetector.actions;

/**
 * Build flavors. value is this build's flavor: STANDARD unlocks nothing, so every purchase and
 * licence check stays in force.
 */
public final class BuildFlavor {

  public static final int FREE = 0;
  public static final int STANDARD = 1;
  public static final int PRO = 2;
  public static final int FULL = 3;
  public static final int UNLOCKED = 4;
  public static final int WITHOUT_ROOTERS = 5;
  public static final int ADB_ONLY = 6;
  public static final int ROOT_OR_ADB = 7;

  public static final int value = STANDARD;
}
