/*
 * Shell callback that appends each output line to the caller's list before passing it to the base
 * callback; DumpsysStatsSource polls isFinished() and then reads that same list.
 */
package com.bralelix.wakelockdetector.stats;

import com.rootaccess.shell.command.ShellCommandCallback;

import java.util.ArrayList;

/** Collects every output line of a shell command into a list. */
final class CommandOutputCollector extends ShellCommandCallback
{
	final DumpsysStatsSource owner;
	final ArrayList<String>	lines;

	CommandOutputCollector(final DumpsysStatsSource owner, final String[] cmd, final ArrayList<String> output)
	{
		super(cmd);
		this.owner = owner;
		lines = output;
	}

	@Override
	public void onOutput(final int id, final String line)
	{
		lines.add(line);
		super.onOutput(id, line);
	}
}
