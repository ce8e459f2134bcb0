/*
 * Parses kernel wakelock tables into AppStats rows without going through the battery stats
 * service. useAlternateFormat picks which file to read. readDefaultFormat or readAlternateFormat
 * then calls read with that file's count column, time column and the divisor that turns its time
 * into milliseconds.
 */
package com.bralelix.wakelockdetector.stats;

import android.content.Context;

import com.bralelix.wakelockdetector.model.AppStats;
import com.bralelix.wakelockdetector.model.TimerRecord;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads kernel wakelocks straight from the kernel's files: /proc/wakelocks on older kernels, else
 * the wakeup sources of debugfs.
 */
public final class KernelFileReader
{
	/** Columns: name, count, expire_count, wake_count, active_since, total_time (ns), ... */
	static String					wakelocksPath = "/proc/wakelocks";
	/** Columns: name, active_count, event_count, wakeup_count, expire_count, active_since, total_time (ms), ... */
	static String					wakeupSourcesPath = "/sys/kernel/debug/wakeup_sources";

	private final Context			context;

	public KernelFileReader(final Context context)
	{
		this.context = context;
	}

	/** True when the kernel has no /proc/wakelocks, so its wakeup sources are read instead. */
	public static boolean useAlternateFormat()
	{
		return !new File(wakelocksPath).exists();
	}

	public List<AppStats> readDefaultFormat()
	{
		// total_time in /proc/wakelocks is in nanoseconds, so dividing by 1000000 gives
		// milliseconds: 2500000000 becomes 2500.
		return read(wakelocksPath, 1, 5, 1000000L);
	}

	public List<AppStats> readAlternateFormat()
	{
		// wakeup_sources already gives milliseconds, so the divisor is 1; the count is
		// active_count in column 1 and the time is in column 6.
		return read(wakeupSourcesPath, 1, 6, 1L);
	}

	/**
	 * One AppStats per named source with its total time in ms and its count; the header line and
	 * entries with no time or no count are dropped. An unreadable file gives an empty list.
	 */
	private static List<AppStats> read(final String path, final int countColumn, final int timeColumn, final long timeDivisor)
	{
		final List<AppStats> result = new ArrayList<AppStats>();
		try (BufferedReader reader = new BufferedReader(new FileReader(path)))
		{
			// Skips the column header line.
			reader.readLine();
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				final String[] columns = line.trim().split("\\s+");
				// Lines too short to reach the time column are skipped.
				if (columns.length <= timeColumn)
					continue;
				final AppStats app = new AppStats();
				// Names may be quoted; the quotes are stripped.
				app.appName = columns[0].replace("\"", "");
				app.totalCount = Integer.parseInt(columns[countColumn]);
				app.totalTime = Long.parseLong(columns[timeColumn]) / timeDivisor;
				// An empty wakelock list marks a kernel row, which WakelockAdapter shows as its
				// own single sub-item.
				app.wakelocks = new ArrayList<TimerRecord>();
				if (app.totalTime > 0 && app.totalCount > 0)
					result.add(app);
			}
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
}
