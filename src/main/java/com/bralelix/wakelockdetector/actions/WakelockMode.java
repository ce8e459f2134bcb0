/*
 * The possible stats sources. Since the constant's name is what gets stored, renaming a constant
 * would leave names saved earlier unmatched.
 */
package com.bralelix.wakelockdetector.actions;

/**
 * Where the stats are read from. Saved by name in "pref_wakelock_mode".
 */
public enum WakelockMode {
  AUTO, SYSTEM, ROOT, ADB_TCP, PRIVILEGE
}
