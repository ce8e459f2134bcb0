/*
 * Collects status messages from a system-app install or uninstall, logging each as it is added;
 * success starts true and toString joins the messages one per line.
 */
package com.bralelix.wakelockdetector.stats;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class InstallLog
{
	List<String> messages = new ArrayList<String>();
	boolean success = true;

	void addStatus(String status)
	{
		Log.i("SystemAppInstaller", "Status: " + status);
		messages.add(status);
	}

	public boolean isSuccess()
	{
		return success;
	}

	@Override
	public String toString()
	{
		String str = "";
		for (int i = 0; i < messages.size(); i++)
		{
			str += messages.get(i) + "\n";
		}
		return str;
	}
}
