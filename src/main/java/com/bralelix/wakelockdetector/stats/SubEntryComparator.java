/*
 * Comparator that sorts TimerRecords by descending time. Long.compare avoids the overflow that
 * subtracting two longs could cause.
 */
package com.bralelix.wakelockdetector.stats;

import com.bralelix.wakelockdetector.model.TimerRecord;

import java.util.Comparator;

public final class SubEntryComparator implements Comparator<TimerRecord> {

	/**
	 * Orders an app's wakelocks, longest time first.
	 */
	public final int compare(TimerRecord r1, TimerRecord r2) {
		return Long.compare(r2.time, r1.time);
	}

}
