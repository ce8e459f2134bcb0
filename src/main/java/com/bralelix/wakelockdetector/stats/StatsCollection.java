package com.bralelix.wakelockdetector.stats;

import com.bralelix.wakelockdetector.model.AppStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one load's results: a flat entry list plus lookups keyed by uid. Getters hand out the live
 * collections, so changes show up here.
 */
public final class StatsCollection {
    List<AppStats> entries = new ArrayList<>();
    Map<Integer, AppStats> wakelocksByUid = new HashMap<>();
    Map<Integer, AppStats> timersByUid = new HashMap<>();
    Map<Integer, AppStats> kernelByUid = new HashMap<>();
    Map<Integer, String> namesByUid = new HashMap<>();

    public final List<AppStats> getEntries() {
        return this.entries;
    }

    public final Map<Integer, AppStats> getWakelocksByUid() {
        return this.wakelocksByUid;
    }

    public final Map<Integer, AppStats> getTimersByUid() {
        return this.timersByUid;
    }

    public final Map<Integer, AppStats> getKernelByUid() {
        return this.kernelByUid;
    }
}
