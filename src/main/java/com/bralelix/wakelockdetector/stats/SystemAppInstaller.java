/*
 * Installs or removes this app's APK under /system/priv-app (API 19 and later) or /system/app by
 * running shell commands through ShellRunner. Each operation remounts /system read-write, runs the
 * copy or rm, confirms the result with an ls of the target path, then remounts read-only,
 * recording each step in an InstallLog. Mount state is read through RootCommands.getMountMode,
 * while isSystemApp checks the application flags without a shell.
 */
package com.bralelix.wakelockdetector.stats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.rootaccess.tools.RootCommands;
import com.bralelix.wakelockdetector.support.ShellRunner;

import java.util.List;

public final class SystemAppInstaller
{
	private static boolean ensureSystemRw()
	{
		// Skips the remount when /system is already rw; the result is the re-checked mount mode,
		// not the command's output.
		if (isSystemRw())
		{
			return true;
		}
		Log.i("SystemAppInstaller", "Remount system rw");
		ShellRunner.getInstance().runCommand("mount -o rw,remount /system");
		return isSystemRw();
	}

	public static boolean isSystemApp(final Context context)
	{
		// An updated system app counts as a system app too, so either flag is enough.
		return (context.getApplicationInfo().flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
	}

	private static boolean isInstalledAsSystemApp(final String appName)
	{
		String prefix = android.os.Build.VERSION.SDK_INT >= 19 ? "/system/priv-app/" : "/system/app/";
		String cmd = "ls " + prefix + appName;
		Log.i("SystemAppInstaller", "Checking if " + appName + " is a system app");
		List<String> res = ShellRunner.getInstance().runCommand(cmd);
		// Only the first output line is inspected: any text other than the not-found message
		// counts as installed, and empty output counts as not installed.
		if (res.size() > 0)
		{
			Log.i("SystemAppInstaller", "Command returned " + res.get(0));
			return !res.get(0).contains("No such file or directory");
		}
		return false;
	}

	public static InstallLog installAsSystemApp(Context context)
	{
		InstallLog result = new InstallLog();
		ensureSystemRw();
		if (isSystemRw())
		{
			result.addStatus("Mounted system rw");
		}
		else
		{
			result.addStatus("An error occured mounting system rw. Aborted");
			result.success = false;
			return result;
		}

		String newDir = "/system/app";
		String apkName = getApkName(context);
		if (android.os.Build.VERSION.SDK_INT >= 19)
			newDir = "/system/priv-app";
		// Changes into the app's /data/app directory matched by package-name prefix, copies the
		// APK there to <package>.apk in the system directory, then sets mode 644 and system
		// ownership; each step runs only if the previous one succeeded.
		String copyCommand = "cd /data/app/" + context.getPackageName() + "*" +
				"&& cp *.apk " + newDir + "/" + apkName +
				" && chmod 644 " + newDir + "/" + apkName +
				" && chown system:system " + newDir + "/" + apkName;
		Log.i("SystemAppInstaller", "Copying, setting permissions and owner and cleaning up: " + copyCommand);

		ShellRunner.getInstance().runCommand(copyCommand);
		isInstalledAsSystemApp(apkName);
		result.addStatus("Install as system app");

		if (!isInstalledAsSystemApp(getApkName(context)))
		{
			result.addStatus("An error while installing app. Aborted");
			result.success = false;
			return result;
		}
		// A failed read-only remount after a verified install is recorded as a warning and leaves
		// success true.
		remountSystemRo();
		if (!isSystemRw())
			result.addStatus("Mounted system ro. Finished");
		else
		{
			result.addStatus("An error while remounting system to ro. Warning!");
			result.success = true;
		}
		return result;
	}

	private static boolean remountSystemRo()
	{
		// Returns early when /system is already read-only; otherwise success means the re-checked
		// mode is no longer rw.
		if (!isSystemRw())
			return true;

		Log.i("SystemAppInstaller", "Remount system ro");
		ShellRunner.getInstance().runCommand("mount -o ro,remount /system");
		return !isSystemRw();
	}

	public static InstallLog uninstallSystemApp(Context context)
	{
		String apkName = getApkName(context);
		InstallLog result = new InstallLog();
		ensureSystemRw();
		if (isSystemRw())
		{
			result.addStatus("Mounted system rw");
		}
		else
		{
			result.addStatus("An error occured mounting system rw. Aborted");
			result.success = false;
			return result;
		}

		String newDir = android.os.Build.VERSION.SDK_INT >= 19 ? "/system/priv-app/" : "/system/app/";
		String uninstallCommand = "rm " + newDir + apkName;
		Log.i("SystemAppInstaller", "Uninstalling system app: " + uninstallCommand);

		ShellRunner.getInstance().runCommand(uninstallCommand);
		isInstalledAsSystemApp(apkName);
		result.addStatus("Uninstall as system app");

		if (isInstalledAsSystemApp(apkName))
		{
			result.addStatus("An error while uninstalling app. Aborted");
			result.success = false;
			return result;
		}
		remountSystemRo();
		if (!isSystemRw())
			result.addStatus("Mounted system ro. Finished");
		else
		{
			// Unlike install, a failed read-only remount here marks the result unsuccessful.
			result.addStatus("An error while remounting system to ro. Aborted");
			result.success = false;
		}
		return result;
	}

	private static boolean isSystemRw()
	{
		boolean result = false;
		Log.i("SystemAppInstaller", "Checking if system is mounted rw");
		try
		{
			// Any exception yields false, so callers treat an unreadable mount state as not rw.
			result = RootCommands.getMountMode("/system").equals("rw");
		}
		catch (Exception ex)
		{
			Log.e("SystemAppInstaller", "isSystemRw failed: " + ex.getMessage());
		}
		return result;
	}

	private static String getApkName(Context context)
	{
		return context.getPackageName() + ".apk";
	}
}
