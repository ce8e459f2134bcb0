package com.bralelix.wakelockdetector.actions;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.root.shell.RootShell;
import com.bralelix.wakelockdetector.model.AppStats;
import com.bralelix.wakelockdetector.model.TimerRecord;
import com.bralelix.wakelockdetector.support.PrefStore;
import com.bralelix.wakelockdetector.stats.AppInfo;
import com.bralelix.wakelockdetector.stats.AppSettings;
import com.bralelix.wakelockdetector.stats.BatteryStatsProxy;
import com.bralelix.wakelockdetector.stats.BatteryTotals;
import com.bralelix.wakelockdetector.stats.InstallLog;
import com.bralelix.wakelockdetector.stats.StatUtils;
import com.bralelix.wakelockdetector.stats.StatsCollection;
import com.bralelix.wakelockdetector.stats.SystemAppInstaller;
import com.bralelix.wakelockdetector.full.R;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * General utility functions
 */
public final class AppUtils {

  /**
   * @return Returns 2 below API level 21, 1 otherwise
   */
  public static int getApiLevelCode() {

    return Build.VERSION.SDK_INT < 21 ? 2 : 1;
  }

  /**
   * Parses battery stats output into a new StatsCollection
   * 
   * @param bt
   *          The battery totals to fill from the global lines
   * @param cfg
   *          The settings holding the selected stats mode
   * @param context
   *          The context used to look up app names and icons
   * @param result
   *          The output returned from a battery stat function, will be split and added to stats
   */
  public static StatsCollection parseStats(BatteryTotals bt, AppSettings cfg, Context context,
      List<String> result) {

    final StatsCollection stats = new StatsCollection();
    // Default until a "vers" line is read. It selects the column layout of the second wakelock
    // timer, so "vers" must come before the "wl" lines.
    int statsVersion = 18;

    for (String line : result) {
      // Replacing ", " first keeps commas inside a value from splitting it: "a, b" becomes the
      // single field "a;b".
      String[] fields = line.replace(", ", ";").split(",");

      // We need at least 4 values
      if (fields.length < 4) { continue; }

      // A type field starting with 'u' marks unplugged data, which is kept only in UNPLUGGED mode.
      // Other lines are skipped in UNPLUGGED mode below API 23 and kept otherwise.
      if (fields[2].charAt(0) == 'u' ? cfg.statsSince != BatteryStatsProxy.modeUnplugged
          : cfg.statsSince == BatteryStatsProxy.modeUnplugged && Build.VERSION.SDK_INT < 23) { continue; }

      // Lines of uid 0 carry global values
      if (fields[1].charAt(0) == '0') {
        // Payload version
        if (fields[3].equals("vers")) {
          try {
            // Only this parse is guarded; the other Long/Integer parses throw
            // NumberFormatException on non-numeric fields.
            statsVersion = Integer.parseInt(fields[4]);
          } catch (Exception ex) {
            // keep the previous version
          }

          // Kernel wakelocks
        } else if (fields[3].equals("kwl")) {
          AppStats appStat = new AppStats();
          appStat.appName = fields[4];
          appStat.totalTime = Long.valueOf(fields[5]);
          appStat.totalCount = Integer.valueOf(fields[6]);
          // Kernel wakelocks with a zero count are dropped.
          if (appStat.totalCount > 0) {
            stats.getKernelWakelocks().add(appStat);
          }
          // Battery totals 
        } else if (fields[3].equals("bt")) {
          // Fills a value only while it is not positive, so when bt is reused the first reading
          // wins. If both values are still zero, columns 7 and 8 are used instead.
          if (bt.elapsedRealtimeMs <= 0) bt.elapsedRealtimeMs = Long.valueOf(fields[5]);
          if (bt.uptimeMs <= 0) bt.uptimeMs = Long.valueOf(fields[6]);
          if (bt.elapsedRealtimeMs == 0 && bt.uptimeMs == 0) {
            bt.elapsedRealtimeMs = Long.valueOf(fields[7]);
            bt.uptimeMs = Long.valueOf(fields[8]);
          }
          // Misc.
        } else if (fields[3].equals("m")) {
          // Only read once
          if (bt.suspendMs <= 0) bt.suspendMs = Long.valueOf(fields[4]);
        }
        continue;
      }

      int appId = Integer.valueOf(fields[1]);

      if (fields[3].equals("wl")) {
        // wakelocks
        String name = fields[4];

        AppStats appStat;

        long totalTime = Long.valueOf(fields[5]);
        // First timer: time in column 5, count in column 7, collected in getFullWakelocksByUid.
        int totalCount = Integer.valueOf(fields[7]);
        if (totalCount > 0) {
          // One AppStats per uid is created on the first line with a positive count; later
          // wakelocks of that uid add to its totals.
          appStat = stats.getFullWakelocksByUid().get(appId);
          if (appStat == null) {
            AppInfo uidInfo = StatUtils.getUidInfo(context, appId);

            appStat = new AppStats();
            appStat.appId = appId;
            appStat.packageName = uidInfo.getPackageName();
            appStat.appName = uidInfo.getName();
            appStat.icon = StatUtils.getAppIcon(context, appStat.packageName);

            appStat.wakelocks = new ArrayList<TimerRecord>();
            stats.getFullWakelocksByUid().put(appId, appStat);
          }
          appStat.wakelocks.add(new TimerRecord(name, totalTime, totalCount));
          appStat.totalCount += totalCount;
          appStat.totalTime += totalTime;
        }

        // The columns of the second timer depend on the stats version
        if (statsVersion < 19) {
          totalTime = Long.valueOf(fields[8]);
          totalCount = Integer.valueOf(fields[10]);
        } else {
          totalTime = Long.valueOf(fields[10]);
          totalCount = Integer.valueOf(fields[12]);
        }

        if (totalCount > 0) {
          appStat = stats.getPartialWakelocksByUid().get(appId);
          if (appStat == null) {
            AppInfo uidInfo = StatUtils.getUidInfo(context, appId);

            appStat = new AppStats();
            appStat.appId = appId;
            appStat.packageName = uidInfo.getPackageName();
            appStat.appName = uidInfo.getName();
            appStat.icon = StatUtils.getAppIcon(context, appStat.packageName);
            appStat.wakelocks = new ArrayList<TimerRecord>();
            stats.getPartialWakelocksByUid().put(appId, appStat);
          }
          appStat.wakelocks.add(new TimerRecord(name, totalTime, totalCount));
          appStat.totalCount += totalCount;
          appStat.totalTime += totalTime;
        }

      } else if (fields[3].equals("apk")) {
        // services
        AppStats appStat = stats.getWakeupsByUid().get(appId);
        if (appStat == null) {
          appStat = new AppStats();
          appStat.appId = appId;
          AppInfo uidInfo = StatUtils.getUidInfo(context, appId);

          appStat.packageName = uidInfo.getPackageName();
          appStat.appName = uidInfo.getName();
          appStat.icon = StatUtils.getAppIcon(context, appStat.packageName);
          // services might have the same uid, use first
          appStat.totalTime = Integer.valueOf(fields[4]);
          stats.getWakeupsByUid().put(appId, appStat);
        }
      }
    }

    return stats;
  }

  /**
   * @return Returns an MD5 hash of several properties to create a fixed type of unique device id
   */
  public static String getDeviceHash(PrefStore pref) {

    // Check if md5 is cached to avoid computing it each time
    String md5 = pref.getString("in_app_products_key", "");
    // An empty string means no hash has been stored yet.
    if (md5.length() > 0) return md5;

    // Kept and stored only when MD5 is unavailable.
    md5 = "0123xyz"; // use something
    final String tag = Build.MODEL + Build.MANUFACTURER + Build.PRODUCT;

    MessageDigest digest = null;
    try {
      digest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }

    if (digest != null) {
      digest.update(tag.getBytes(), 0, tag.length());
      // toString(16) drops leading zeros, so a digest starting with byte 0x0a gives a string
      // starting with "a", shorter than 32 chars.
      md5 = new BigInteger(1, digest.digest()).toString(16);
    }

    // Store digested key
    pref.putString("in_app_products_key", md5);
    return md5;
  }

  /**
   * Installs the app as a system app after checking for root.
   */
  public static void installAsSystemIfRooted(Context context, AppSettings cfg) {

    checkRoot(cfg);
    if (!cfg.hasRootAccess) {
      Toast.makeText(context, "This action requires ROOT permission!", Toast.LENGTH_LONG).show();
    } else if (SystemAppInstaller.isSystemApp(context)) {
      // System application
      Toast.makeText(context, "It is already a system app", Toast.LENGTH_LONG).show();
    } else {
      final InstallLog info = SystemAppInstaller.installAsSystemApp(context);
      // installAsSystemApp runs on the calling thread; only the result message is posted to the
      // main thread, the one thread a toast can be shown from.
      new Handler(Looper.getMainLooper()).post(new RebootToastTask(info, context));
    }
  }

  /**
   * Displays a simple yes/no dialog before acting on user's answer
   * 
   * @param context
   *          The context to use
   * @param r
   *          A runnable with the action to be performed
   */
  public static void confirmThen(Context context, Runnable r) {

    final RunnableClickListener listener = new RunnableClickListener(r);
    final String yesText = "Yes";
    final String noText = "No";

    // Both buttons share the listener, which runs r only for the positive button.
    new AlertDialog.Builder(context).setMessage(R.string.are_you_sure)
        .setPositiveButton(yesText, listener).setNegativeButton(noText, listener).show();
  }

  /**
   * Opens the market with given package is set.
   * 
   * @param packageName
   *          The package for which the market page should be loaded
   */
  public static void openStorePage(Context context, String packageName) {

    try {
      // Tries the market: scheme first and falls back to the web page when no app handles it.
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
          + packageName)));
    } catch (ActivityNotFoundException e) {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
          .parse("http://play.google.com/store/apps/details?id=" + packageName)));
    }
  }

  /**
   * Requests superuser and sets appropriate flag in config
   */
  public static void checkRoot(AppSettings cfg) {

    // requestRoot is only attempted when hasRoot is true; otherwise hasRootAccess stays false.
    cfg.hasRootAccess = RootShell.hasRoot();
    if (cfg.hasRootAccess) {
      cfg.hasRootAccess = RootShell.requestRoot();
    }
  }

  /**
   * Opens the app settings for given application
   * 
   * @param context
   *          The context
   * @param pkg
   *          The package name of the application to open settings for
   */
  public static boolean openAppSettings(Context context, String pkg) {

    boolean success = false;
    try {
      // API 8 uses the extra key "pkg", earlier levels the longer key; this is only used below API
      // 9.
      String appPkgName = (Build.VERSION.SDK_INT == 8) ? "pkg" : "com.android.settings.ApplicationPkgName";
      final Intent intent = new Intent();
      // From API 9 the details screen is opened with a package: URI.
      if (Build.VERSION.SDK_INT >= 9) { // 2.3 and above
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        final Uri uri = Uri.fromParts("package", pkg, null);
        intent.setData(uri);
      } else { // below 2.3
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
        intent.putExtra(appPkgName, pkg);
      }
      context.startActivity(intent);
      success = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return success;
  }

  /**
   * Launches an app with the given package name
   * 
   * @param context
   *          The context to use
   * @param pkg
   *          The package name of the application to launch
   */
  public static boolean launchApp(Context context, String pkg) {

    boolean success = false;
    try {
      Intent i = context.getPackageManager().getLaunchIntentForPackage(pkg);
      // null when the package has no launch activity, which returns false.
      if (i != null) {
        context.startActivity(i);
        success = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return success;
  }
}
