/*
 * List order constants; SortSwitchMap maps their ordinals to WakelockLoadTask's cases.
 */
package com.bralelix.wakelockdetector.activity;

/**
 * List orders of the main screen.
 */
public enum SortType {
    ACTIVE, USAGE, ALPHABET
}
