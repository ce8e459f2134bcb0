/*
 * Lookup table from SortType ordinals to switch case numbers, filled once in a static block when
 * the class loads.
 */
package com.bralelix.wakelockdetector.background;

import com.bralelix.wakelockdetector.activity.SortType;

/**
 * Maps each SortType ordinal to the case number WakelockLoadTask switches on.
 */
final class SortSwitchMap {
    static final int[] cases = new int[SortType.values().length];

    static {
        // A SortType added without an entry here maps to 0, the array's default value.
        cases[SortType.ALPHABET.ordinal()] = 1;
        cases[SortType.ACTIVE.ordinal()] = 2;
        cases[SortType.USAGE.ordinal()] = 3;
    }
}
