package com.bralelix.wakelockdetector.stats;

import com.bralelix.wakelockdetector.model.AppStats;

import java.util.Comparator;

public final class NameComparator implements Comparator {

	/**
	 * Orders AppStats by name, ignoring case. Other element types throw ClassCastException.
	 */
	public final int compare(Object o1, Object o2) {
		AppStats entry1 = (AppStats)o1, entry2 = (AppStats)o2;
		return entry1.appName.compareToIgnoreCase(entry2.appName);
	}
	
}
