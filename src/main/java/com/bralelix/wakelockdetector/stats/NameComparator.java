/*
 * Sorts AppStats alphabetically by appName, ignoring case.
 */
package com.bralelix.wakelockdetector.stats;

import com.bralelix.wakelockdetector.model.AppStats;

import java.util.Comparator;

public final class NameComparator implements Comparator<AppStats> {

	/**
	 * Orders AppStats by name, ignoring case.
	 */
	public final int compare(AppStats entry1, AppStats entry2) {
		// Both entries need a non-null appName.
		return entry1.appName.compareToIgnoreCase(entry2.appName);
	}
	
}
