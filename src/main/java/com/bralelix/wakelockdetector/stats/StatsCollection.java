package com.bralelix.wakelockdetector.stats;

import com.bralelix.wakelockdetector.model.AppStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one load's results: the kernel wakelocks plus lookups keyed by uid. Getters hand out the live
 * collections, so changes show up here.
 */
public final class StatsCollection {
    List<AppStats> kernelWakelocks = new ArrayList<>();
    Map<Integer, AppStats> partialWakelocksByUid = new HashMap<>();
    Map<Integer, AppStats> fullWakelocksByUid = new HashMap<>();
    Map<Integer, AppStats> wakeupsByUid = new HashMap<>();
    Map<Integer, String> namesByUid = new HashMap<>();

    public final List<AppStats> getKernelWakelocks() {
        return this.kernelWakelocks;
    }

    public final Map<Integer, AppStats> getPartialWakelocksByUid() {
        return this.partialWakelocksByUid;
    }

    public final Map<Integer, AppStats> getFullWakelocksByUid() {
        return this.fullWakelocksByUid;
    }

    public final Map<Integer, AppStats> getWakeupsByUid() {
        return this.wakeupsByUid;
    }
}
