package com.bralelix.wakelockdetector.stats;

/** Holds top-level information about the device's battery. */
public final class BatteryTotals
{
	public long						lastSeenMs;
	/** Elapsed realtime when the stats were loaded. */
	public long						elapsedRealtimeMs;
	/** The device uptime since boot. Not including any sleep. */
	public long						uptimeMs;
	/** Uptime minus suspend time. */
	public long						sleepMs;
	/** Elapsed realtime minus uptime. */
	public long						awakeMs;
	public long						suspendMs;
	/** Suspend time as a percentage of elapsed realtime. */
	public float					suspendPercent;
	/** Awake time as a percentage of elapsed realtime. */
	public float					awakePercent;
	/** Remaining percentage not covered by the previous two. */
	public float					otherPercent;
	/** Whether the data has been loaded yet. */
	public boolean					loaded;

	/** Computes derived times and their percentages of elapsed realtime. */
	public void computePercentages()
	{
		// Negative inputs are clamped to 0 before anything is derived.
		if (elapsedRealtimeMs < 0)
			elapsedRealtimeMs = 0;
		if (uptimeMs < 0)
			uptimeMs = 0;
		if (suspendMs < 0)
			suspendMs = 0;

		// Example: elapsed 10000, uptime 6000, suspend 1000 gives awake 4000, sleep 5000, suspend
		// 10%, awake 40%, other 50%.
		awakeMs = elapsedRealtimeMs - uptimeMs;
		sleepMs = uptimeMs - suspendMs;
		// With zero elapsed time the percentages keep their previous values instead of dividing by
		// zero.
		if (elapsedRealtimeMs > 0)
		{
			suspendPercent = ((float)suspendMs / elapsedRealtimeMs) * 100;
			awakePercent = ((float)awakeMs / elapsedRealtimeMs) * 100;
			otherPercent = 100 - (suspendPercent + awakePercent);
		}
	}
}
