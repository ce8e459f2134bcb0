/*
 * Callback that receives the sorted wakelock list and battery totals from WakelockLoadTask; either
 * argument may be null.
 */
package com.bralelix.wakelockdetector.background;

import com.bralelix.wakelockdetector.model.AppStats;
import com.bralelix.wakelockdetector.stats.BatteryTotals;

import java.util.List;

public interface WakelockListener {
  void onWakelocksLoaded(List<AppStats> wakelocks, BatteryTotals totals);
}
