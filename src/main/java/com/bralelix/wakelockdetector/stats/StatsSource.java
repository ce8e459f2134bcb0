/*
 * Contract for a battery statistics backend: load fetches data, refresh and reset update it, and
 * the getters return per-uid, package, kernel and total figures.
 */
package com.bralelix.wakelockdetector.stats;

import android.content.Context;

import com.bralelix.wakelockdetector.model.AppStats;

import java.util.List;
import java.util.Map;

public interface StatsSource {
    Map<Integer, AppStats> getUidStats(Context context, int which);

    boolean load(Context context);

    Map<Integer, AppStats> getPackageStats(Context context);

    List<AppStats> getKernelWakelocks(Context context);

    void refresh();

    void reset();

    BatteryTotals getStats();
}
