/*
 * Exposes BuildFlavor.value as the static final constant defaultValue.
 */
package com.bralelix.wakelockdetector.actions;

public final class Defaults {

  public final static int defaultValue = BuildFlavor.value;
}
