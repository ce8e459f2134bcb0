/*
 * Background reader that splits an ADB shell stream into lines for AdbStatsSource. It runs after
 * the stream is open, takes over the connection from then on, and closes it when done. Completion
 * is signalled through the static AdbStatsSource.finished flag.
 */
package com.bralelix.wakelockdetector.stats;

import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbStream;

/**
 * Reads the ADB shell stream until it closes, adding each output line to the source's
 * outputLines, then marks the source finished and closes the connection.
 */
final class AdbStreamReader implements Runnable
{
	final AdbStatsSource	source;
	final AdbStream			stream;
	final AdbConnection		connection;

	AdbStreamReader(final AdbStatsSource source, final AdbStream stream, final AdbConnection connection)
	{
		this.source = source;
		this.stream = stream;
		this.connection = connection;
	}

	@Override
	public void run()
	{
		final StringBuilder pending = new StringBuilder();
		try
		{
			while (!stream.isClosed())
			{
				pending.append(new String(stream.read(), "UTF-8"));
				// Complete lines go to the source; a partial line waits for the next chunk.
				for (int end = pending.indexOf("\n"); end >= 0; end = pending.indexOf("\n"))
				{
					source.outputLines.add(pending.substring(0, end).replace("\r", ""));
					pending.delete(0, end + 1);
				}
			}
		}
		catch (final Exception ex)
		{
			// read() throws once the stream is closed: the output is complete.
		}
		// A last line without a trailing newline is still delivered.
		if (pending.length() > 0)
			source.outputLines.add(pending.toString());
		// Set only after the last line has been added to outputLines.
		AdbStatsSource.finished = true;
		try
		{
			connection.close();
		}
		catch (final Exception ex)
		{
			// ignore failures while closing
		}
	}
}
