package com.bralelix.wakelockdetector.stats;

import com.bralelix.wakelockdetector.model.AppStats;

import java.util.Comparator;

public final class ValueComparator implements Comparator<AppStats> {

	public final int compare(AppStats entry1, AppStats entry2) {
		// Larger values sort first: a positive result places entry2 ahead of entry1.
		return Long.compare(entry2.totalTime, entry1.totalTime);
	}
	
}
