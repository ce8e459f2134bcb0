package com.bralelix.wakelockdetector.stats;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bralelix.wakelockdetector.actions.BuildFlavor;
import com.bralelix.wakelockdetector.actions.Defaults;
import com.bralelix.wakelockdetector.actions.WakelockMode;

/**
 * Creates <code>StatsSource</code> implementations according to the app wakelock mode and device
 * specifications.
 */
public final class StatsSourceFactory
{
	/**
	 * The last source whose load() returned true.
	 */
	static StatsSource				cached;
	/** Time when the stats source was created. */
	static volatile long			lastCreated = System.currentTimeMillis();

	/**
	 * Creates a new <code>StatsSource</code> implementation, or returns the cached one if it was
	 * created less than 3 seconds ago.
	 * 
	 * @param context
	 *            Context used to access device information.
	 * @param config
	 *            App settings that select the wakelock mode.
	 * @return A <code>StatsSource</code> implementation for gathering system battery usage
	 *         statistics, or <code>null</code> if it could not be loaded.
	 */
	public static StatsSource createSource(final Context context, final AppSettings config)
	{
		// Within 3000 ms of the last creation the cached source is returned without reloading.
		// lastCreated is stamped before load, so the window counts from the start of the previous
		// attempt.
		if (StatsSourceFactory.cached != null && (System.currentTimeMillis() - lastCreated) < 3000)
			return StatsSourceFactory.cached;

		lastCreated = System.currentTimeMillis();
		StatsSource source;

		final boolean newDumpsys = android.os.Build.VERSION.SDK_INT >= 19;

		if (config.wakelockMode == WakelockMode.AUTO)
		{
			// Pick the best mode on auto
			final boolean isSystemApp = SystemAppInstaller.isSystemApp(context);
			final boolean isPrivileged = context.checkCallingOrSelfPermission(android.Manifest.permission.BATTERY_STATS) == PackageManager.PERMISSION_GRANTED;
			// Order: the proxy below API 19, for a system app or with BATTERY_STATS granted.
			// Otherwise dumpsys through the shell unless the flavor is ADB_ONLY, or is ROOT_OR_ADB
			// without su. Otherwise ADB over TCP.
			if (!newDumpsys || isSystemApp || isPrivileged)
			{
				source = new BatteryStatsProxy(config);
			}
			else if (Defaults.defaultValue != BuildFlavor.ADB_ONLY
					&& (config.hasRootAccess || Defaults.defaultValue != BuildFlavor.ROOT_OR_ADB))
				source = new DumpsysStatsSource(config);
			else
				source = new AdbStatsSource(config);
		}
		else
		{
			switch (config.wakelockMode)
			{
				case SYSTEM:
				case PRIVILEGE:
					source = new BatteryStatsProxy(config);
					break;
				case ROOT:
					source = new DumpsysStatsSource(config);
					break;
				case ADB_TCP:
					source = new AdbStatsSource(config);
					break;
				// Unknown modes fall back to the proxy.
				default:
					source = new BatteryStatsProxy(config);
					break;
			}
		}

		// A source is cached only after load() returns true.
		if (!source.load(context))
			return null;

		StatsSourceFactory.cached = source;
		return source;
	}
}
