/*
 * Loads the wakelock list off the main thread and hands it to a listener. setOptions must be
 * called before execute, because loadWakelocks reads options directly. For kernel wakelocks (type
 * 11) on API 19+ standard builds without system or root access, it reads kernel files first.
 * Otherwise it asks a StatsSource for kernel, package or per-uid stats, flags entries that grew
 * since the previous list, filters them and attaches running pids. Finally it sorts by the chosen
 * order, sorts each entry's sub-wakelocks, and delivers the result and totals on the main thread.
 */
package com.bralelix.wakelockdetector.background;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.bralelix.wakelockdetector.actions.BuildFlavor;
import com.bralelix.wakelockdetector.actions.Defaults;
import com.bralelix.wakelockdetector.activity.MainActivity;
import com.bralelix.wakelockdetector.model.AppStats;
import com.bralelix.wakelockdetector.stats.AppSettings;
import com.bralelix.wakelockdetector.stats.BatteryTotals;
import com.bralelix.wakelockdetector.stats.KernelFileReader;
import com.bralelix.wakelockdetector.stats.NameComparator;
import com.bralelix.wakelockdetector.stats.StatsSource;
import com.bralelix.wakelockdetector.stats.StatsSourceFactory;
import com.bralelix.wakelockdetector.stats.SubEntryComparator;
import com.bralelix.wakelockdetector.stats.SystemAppInstaller;
import com.bralelix.wakelockdetector.stats.ValueComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Background task to load wakelocks, either from the kernel files or from a stats source, and sort them.

public final class WakelockLoadTask extends AsyncTask<Object, Void, List<AppStats>> {
    /**
     * Must be set through setOptions before the task runs.
     */
    private AppSettings options;
    /**
     * Set either to zeroed values by the kernel-file path or from the stats source. It stays null
     * when loading fails early and is then passed to the listener as null.
     */
    private BatteryTotals totals;
    private Context context;
    private WakelockListener listener;
    private StatsSource statsSource;
    private List<AppStats> wakelocks;
    private List<AppStats> previousWakelocks;

    /**
     * previousWakelocks is the previously shown list, used to set each new entry's recentlyActive
     * flag; null skips that step.
     */
    public WakelockLoadTask(Context context, WakelockListener listener, List<AppStats> previousWakelocks){
        this.context = context;
        this.listener = listener;
        this.previousWakelocks = previousWakelocks;
    }

    // Returns a list of wakelocks to display in the list

    private List<AppStats> loadWakelocks() {
        try {
            statsSource = null;
            boolean kitkatPlus = Build.VERSION.SDK_INT >= 19;
            // stats type 11 lists kernel wakelocks
            if ((options.wakelockType == 11) && kitkatPlus && !SystemAppInstaller.isSystemApp(context) && (!options.hasRootAccess) && (Defaults.defaultValue == BuildFlavor.STANDARD)) {
                // Kernel files are read only for type 11 on API 19 or later, when the app is not a
                // system app, has no root access, and the flavour is STANDARD.
                wakelocks = null;
                System.out.println("getting kernel from files");
                KernelFileReader fileReader = new KernelFileReader(context);
                if (KernelFileReader.useAlternateFormat())
                    wakelocks = fileReader.readAlternateFormat();
                else wakelocks = fileReader.readDefaultFormat();
                // An empty list counts as a failure, so the stats source is tried instead.
                if ((wakelocks != null) && (wakelocks.size() == 0))
                    wakelocks = null;
                if (wakelocks != null) {
                    // Zeroed totals stop the getStats call at the end, since totals is then
                    // non-null and statsSource is null.
                    totals = new BatteryTotals();
                    totals.uptimeMs = 0;
                    totals.elapsedRealtimeMs = 0;
                    totals.suspendMs = 0;
                }
            }
            if (wakelocks == null) {
                statsSource = StatsSourceFactory.createSource(context, options);
                if (statsSource == null) {
                    // With no source, the listener later receives a null list.
                    return null;
                }
                // Kernel wakelocks come after refresh. Every other type calls reset first and then
                // reads a map keyed by appId.
                if (options.wakelockType == 11) {
                    statsSource.refresh();
                    System.out.println("getting kernel from reflection or dumpsys");
                    wakelocks = statsSource.getKernelWakelocks(context);
                } else {
                    statsSource.reset();

                    Map<Integer, AppStats> statsMap = null;
                    // Type 10 reads per-package stats, while types 1 and 0 read per-uid stats with
                    // that type passed through.
                    if (options.wakelockType == 10) {
                        statsMap = statsSource.getPackageStats(context);
                    } else if (options.wakelockType == 1) {
                        statsMap = statsSource.getUidStats(context, 1);
                    } else if (options.wakelockType == 0) {
                        statsMap = statsSource.getUidStats(context, options.wakelockType);
                    }

                    // An entry whose totalTime grew by 1000 or more since the previous list gets
                    // recentlyActive set, otherwise cleared; e.g. 5400 before and 6500 now sets it.
                    if ((previousWakelocks != null) && (statsMap != null)) {
                        // Entries missing from the previous list are not touched here.
                        for (int i = 0; i < previousWakelocks.size(); i++) {
                            int appId = previousWakelocks.get(i).appId;
                            if (statsMap.containsKey(appId)) {
                                if (statsMap.get(appId).totalTime - previousWakelocks.get(i).totalTime >= 1000)
                                    statsMap.get(appId).recentlyActive = true;
                                else
                                    statsMap.get(appId).recentlyActive = false;
                            }
                        }
                    }

                    wakelocks = new ArrayList<AppStats>();
                    for (AppStats s : statsMap.values()) {
                        // Outside advanced mode, appId 2000 or below or a blank package name drops
                        // the entry, the same filter the medium widget uses.
                        if (options.advancedMode) {
                            wakelocks.add(s);
                        } else {
                            if (s.appId <= 2000 || s.packageName.trim().length() <= 0) {
                                continue;
                            } else {
                                wakelocks.add(s);
                            }
                        }
                    }

                    ActivityManager manager = ((ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE));
                    List<ActivityManager.RunningAppProcessInfo> processes = manager
                            .getRunningAppProcesses();
                    // pid is the pid of a running process named like the package; 0 means none.
                    // Duplicate process names keep the last pid.
                    HashMap<String, Integer> pidsByProcessName = new HashMap<String, Integer>();
                    for (int i = 0; i < processes.size(); i++)
                        pidsByProcessName.put(processes.get(i).processName,
                                processes.get(i).pid);
                    // Every pid is reset to 0 before the lookup, so entries without a matching
                    // process end up with 0.
                    for (int i = 0; i < wakelocks.size(); i++) {
                        String packageName = wakelocks.get(i).packageName;
                        wakelocks.get(i).pid = 0;
                        if (pidsByProcessName.containsKey(packageName))
                            wakelocks.get(i).pid = pidsByProcessName.get(packageName);
                    }

                }
            }
            // Totals come from the source only when the kernel-file path did not already set them.
            if ((statsSource != null) && (totals == null))
                totals = statsSource.getStats();
        } catch (Exception ex) {
            // Any exception is logged to MainActivity's log and printed, and the listener then
            // gets a null list.
            MainActivity.addLogMessage(ex.getMessage());
            ex.printStackTrace();
            return null;
        }

        if (wakelocks == null)
            return null;

        // ValueComparator is the default comparator for cases 2 and 3.
        Comparator<AppStats> comparator = new ValueComparator();
        SubEntryComparator subComparator = new SubEntryComparator();
        // the sort order is mapped to its case number
        switch (SortSwitchMap.cases[options.sortType.ordinal()]) {
            // Case 1 swaps in NameComparator and falls through to the sort in case 3. Any other
            // case number leaves the top-level order as built.
            case 1:
                comparator = new NameComparator();
            case 3:
                Collections.sort(wakelocks, comparator);
                break;
            // Entries with a pid (pid > 0) come first; each group is sorted on its own.
            case 2:
                ArrayList<AppStats> runningWakelocks = new ArrayList<AppStats>();
                ArrayList<AppStats> otherWakelocks = new ArrayList<AppStats>();
                for (AppStats wl : wakelocks) {
                    if (wl.pid > 0)
                        runningWakelocks.add(wl);
                    else
                        otherWakelocks.add(wl);
                }
                // Both groups use ValueComparator, because only case 1 replaces the comparator.
                Collections.sort(runningWakelocks, comparator);
                Collections.sort(otherWakelocks, comparator);
                wakelocks = new ArrayList<AppStats>();
                wakelocks.addAll(runningWakelocks);
                wakelocks.addAll(otherWakelocks);
                break;
        }

        // Each entry's own sub-wakelock list is sorted with SubEntryComparator, whatever the
        // top-level order.
        for (int i = 0; i < wakelocks.size(); i++) {
            if (wakelocks.get(i).wakelocks != null)
                Collections.sort(wakelocks.get(i).wakelocks, subComparator);
        }
        return wakelocks;
    }

    public final void setOptions(AppSettings options) {
        this.options = options;
    }

    @Override
    protected final List<AppStats> doInBackground(Object[] objects) {
        return loadWakelocks();
    }

    /**
     * This runs on the main thread, and both the list and totals can be null when loading failed.
     */
    @Override
    protected final void onPostExecute(List<AppStats> wakelocks) {
        // hand the results to the listener
        listener.onWakelocksLoaded(wakelocks, totals);
    }
}
