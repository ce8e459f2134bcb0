/*
 * Gathers battery stats by opening an ADB connection to port 5555 on the loopback address,
 * authenticating with a key pair kept in the app's files directory, and running dumpsys
 * batterystats --checkin in a remote shell. load() must run first: it records the files directory
 * the key helper reads, clears the output buffer, calls connectAdb(), then polls the static
 * finished flag before passing outputLines to AppUtils.parseStats. connectAdb() hands this
 * instance, the stream and the connection to an AdbStreamReader thread and then writes the
 * commands. The getters only return collections from the last parsed snapshot.
 */
package com.bralelix.wakelockdetector.stats;

import android.content.Context;
import android.os.SystemClock;

import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;
import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.activity.MainActivity;
import com.bralelix.wakelockdetector.model.AppStats;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implementation that runs <code>dumpsys batterystats --checkin</code> in a shell opened over an
 * ADB connection to the local device.
 */
public final class AdbStatsSource implements StatsSource
{
	/**
	 * Absolute path of the app's files directory, set by load() before connectAdb() needs it to
	 * locate the key files.
	 */
	private static String filesDir;

	/**
	 * Polled while waiting for the dumpsys command to finish. Shared by all instances because it is
	 * static; load() resets it to false before connecting.
	 */
	static volatile boolean finished;
	AppSettings				config;
	/** Holds system-wide and app-specific power usage statistics. */
	StatsCollection			snapshot;
	/** Holds system-wide battery statistics. */
	BatteryTotals			stats;
	/**
	 * Cleared at the start of each load() and passed to parseStats once the wait ends; the reader
	 * thread is given this instance.
	 */
	final ArrayList<String> outputLines=new ArrayList<>();
	/**
	 * True only when the TCP socket could not be opened; load() then reports a loaded result with
	 * live clocks instead of returning false.
	 */
	public boolean connectionFailed=false;

	public AdbStatsSource(final AppSettings config)
	{
		this.config = config;
		snapshot = new StatsCollection();
		stats = new BatteryTotals();
	}

	/** Loads the stored ADB key pair, or generates and stores a new one. */
	private static AdbCrypto loadOrCreateKeyPair(final String pubKeyName, final String privKeyName) throws IOException, NoSuchAlgorithmException
	{
		File pubKeyFile = new File(filesDir, pubKeyName);
		File privKeyFile = new File(filesDir, privKeyName);
		AdbCrypto keyPair = null;
		// Both files must exist to be loaded; if either is missing or loading throws, a new pair
		// is generated and saved over both paths.
		if (pubKeyFile.exists() && privKeyFile.exists())
		{
			try
			{
				keyPair = AdbCrypto.loadAdbKeyPair(new BytesToStringConverter(), privKeyFile, pubKeyFile);
			}
			catch (Exception e)
			{
				// Keys that cannot be loaded are replaced by a new pair below
			}
		}
		if (keyPair == null)
		{
			keyPair = AdbCrypto.generateAdbKeyPair(new BytesToStringConverter());
			keyPair.saveAdbKeyPair(privKeyFile, pubKeyFile);
			System.out.println("Generated new keypair");
		}
		else
		{
			System.out.println("Loaded existing keypair");
		}
		return keyPair;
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
		// Mode 0 selects partial wakelocks per UID; every other value selects full wakelocks.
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
			filesDir = context.getFilesDir().getAbsolutePath();
			finished = false;
			outputLines.clear();

			// A false result normally makes load() return false, so StatsSourceFactory returns
			// null; only a socket failure becomes a loaded result with current clocks.
			if (!connectAdb())
			{
				if(connectionFailed)
				{
					stats.elapsedRealtimeMs = SystemClock.elapsedRealtime();
					stats.uptimeMs = SystemClock.uptimeMillis();
					stats.loaded = true;
					return true;
				}
				return false;
			}

			// Wait until the dumpsys command finishes executing.
			for (int i = 0; !finished; i++)
			{
				// Polls every 100 ms; the check after the sleep breaks once i reaches 100, so at
				// most 101 sleeps (about 10.1 s) pass before whatever lines arrived are parsed.
				Thread.sleep(100);
				if(i >= 100)
					break;
			}

			// Zeroes the clocks before parsing so values from an earlier load are not left in
			// place.
			stats.elapsedRealtimeMs = stats.uptimeMs = stats.suspendMs = 0;
			snapshot = AppUtils.parseStats(stats, config, context, outputLines);
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
			MainActivity.addLogMessage(ex.getMessage());
			stats.elapsedRealtimeMs = SystemClock.elapsedRealtime();
			stats.uptimeMs = SystemClock.uptimeMillis();
		}

		stats.loaded = true;
		return true;
	}

	private boolean connectAdb()
	{
		connectionFailed=false;
		AdbCrypto keyPair;
		try
		{
			keyPair = loadOrCreateKeyPair("pub.key", "priv.key");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		System.out.println("Socket connecting...");
		Socket sock;
		try
		{
			sock = new Socket("127.0.0.1", 5555);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			connectionFailed=true;
			return false;
		}
		System.out.println("Socket connected");

		AdbConnection adb;
		try
		{
			// From here each failure closes what was opened so far: the bare socket, or the
			// connection that wraps it.
			adb = AdbConnection.create(sock, keyPair);
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
			try
			{
				sock.close();
			}
			catch (Exception e)
			{
				// ignore failures while closing
			}
			return false;
		}

		System.out.println("ADB connecting...");
		try
		{
			adb.connect();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				adb.close();
			}
			catch (Exception ex)
			{
				// ignore failures while closing
			}
			return false;
		}
		System.out.println("ADB connected");

		AdbStream stream;
		try
		{
			stream = adb.open("shell:");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				adb.close();
			}
			catch (Exception ex)
			{
				// ignore failures while closing
			}
			return false;
		}
		System.out.println("stream opened");

		// The reader thread starts before any command is written, so it is already consuming the
		// stream when output arrives.
		new Thread(new AdbStreamReader(this, stream, adb)).start();
		try
		{
			stream.write("dumpsys batterystats --checkin\n");
			// exit makes the remote shell terminate once dumpsys has run.
			stream.write("exit\n");
		}
		catch (final Exception ex)
		{
			ex.printStackTrace();
			return false;
		}

		return true;
	}
}
