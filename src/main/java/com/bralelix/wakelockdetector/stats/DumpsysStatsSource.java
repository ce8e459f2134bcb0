/*
 * Gathers battery stats by running dumpsys through a root or plain shell, chosen by
 * config.hasRootAccess, and parsing the checkin output with AppUtils.parseStats. load() builds the
 * command, queues a CommandOutputCollector that fills a fresh list, sleeps until the callback
 * reports finished, then replaces the snapshot the getters return.
 */
package com.bralelix.wakelockdetector.stats;

import android.content.Context;
import android.os.SystemClock;

import com.rootaccess.shell.command.ShellCommandCallback;
import com.rootaccess.tools.RootCommands;
import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.activity.MainActivity;
import com.bralelix.wakelockdetector.model.AppStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implementation that parses battery info directly using the <code>dumpsys batterystats</code>
 * command.
 */
public final class DumpsysStatsSource implements StatsSource
{
	private AppSettings				config;
	/** Holds system-wide and app-specific power usage statistics. */
	private StatsCollection			snapshot;
	/** Holds system-wide battery statistics. */
	private BatteryTotals			stats;

	public DumpsysStatsSource(final AppSettings config)
	{
		this.config = config;
		snapshot = new StatsCollection();
		stats = new BatteryTotals();
	}

	@Override
	public BatteryTotals getStats()
	{
		return stats;
	}

	@Override
	public List<AppStats> getKernelWakelocks(final Context context)
	{
		return snapshot.kernelWakelocks;
	}

	@Override
	public Map<Integer, AppStats> getPackageStats(final Context context)
	{
		return snapshot.wakeupsByUid;
	}

	@Override
	public Map<Integer, AppStats> getUidStats(final Context context, final int mode)
	{
		// Mode 0 returns partial wakelocks per UID; any other mode returns the full ones.
		if (mode == 0)
			return snapshot.partialWakelocksByUid;
		else
			return snapshot.fullWakelocksByUid;
	}

	@Override
	public void refresh()
	{
	}

	@Override
	public void reset()
	{
	}

	@Override
	public boolean load(final Context context)
	{
		try
		{
			// From API 19 the service is batterystats; older releases use batteryinfo and never
			// get a period flag.
			boolean useBatteryStats = android.os.Build.VERSION.SDK_INT >= 19;
			String dsCmd = "dumpsys "+(useBatteryStats ? "batterystats" : "batteryinfo")+" --checkin";
			// The period flag is added only for the since-unplugged choice: --charged from API 23,
			// --unplugged before it.
			if (useBatteryStats && (config.statsSince == BatteryStatsProxy.modeUnplugged))
			{
				if (android.os.Build.VERSION.SDK_INT >= 23)
					dsCmd += " --charged";
				else
					dsCmd += " --unplugged";
			}
			final ArrayList<String> output = new ArrayList<String>();
			// The collector appends into output, which is local to this call, so each load parses
			// only its own lines.
			final ShellCommandCallback callback = new CommandOutputCollector(this, new String[] { dsCmd }, output);
			RootCommands.getShell(config.hasRootAccess).add(callback);
			// There is no timeout: load() blocks, checking every 40 ms, until the shell marks the
			// command finished.
			while (!callback.isFinished())
				Thread.sleep(40);

			// Clocks are zeroed before parsing so a previous load's values are not kept.
			stats.elapsedRealtimeMs = stats.uptimeMs = stats.suspendMs = 0;
			snapshot = AppUtils.parseStats(stats, config, context, output);
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
			MainActivity.addLogMessage(ex.getMessage());
			stats.elapsedRealtimeMs = SystemClock.elapsedRealtime();
			stats.uptimeMs = SystemClock.uptimeMillis();
		}

		// A failed load still reports loaded, with the current clocks, and returns true.
		stats.loaded = true;
		return true;
	}
}
