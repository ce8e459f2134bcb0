/*
 * Mutable bundle of the options one stats load uses. The defaults are the AUTO source, usage order
 * and all-time stats, and wakelockType starts at 0, which means partial wakelocks.
 */
package com.bralelix.wakelockdetector.stats;

import com.bralelix.wakelockdetector.actions.WakelockMode;
import com.bralelix.wakelockdetector.activity.SortType;

/**
 * The settings one load of stats runs with.
 */
public final class AppSettings
{
	public WakelockMode				wakelockMode = WakelockMode.AUTO;
	/** 0 partial, 1 full, 10 apk wakeups, 11 kernel. */
	public int						wakelockType;
	public SortType					sortType = SortType.USAGE;
	/** BatteryStatsProxy.modeUnplugged for since unplugged, else modeAll. */
	public int						statsSince = BatteryStatsProxy.modeAll;
	public boolean					advancedMode;
	public boolean					hasRootAccess;
}
