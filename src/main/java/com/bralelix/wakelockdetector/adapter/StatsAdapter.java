/*
 * WakelockAdapter for kernel wakelocks. It keeps the parent's rows and bars, but names each row by
 * its own name and looks up tips by the bare tag, because kernel rows carry no package name.
 */
package com.bralelix.wakelockdetector.adapter;

import com.bralelix.wakelockdetector.activity.MainActivity;
import com.bralelix.wakelockdetector.model.AppStats;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of kernel wakelocks. The knowledge base keys them by tag alone.
 */
public final class StatsAdapter extends WakelockAdapter {

   public StatsAdapter(MainActivity activity, List<AppStats> wakelocks, HashMap<String, Integer> kernelKnowledgeRowIds) {
      super(activity, wakelocks, kernelKnowledgeRowIds);
   }

   /** A kernel wakelock has no uid: its row shows its own name. */
   @Override
   String rowName(AppStats app, boolean hasPackage) {
      return app.appName;
   }

   @Override
   Integer knowledgeRow(AppStats app, String tag) {
      // A null map means tips are unavailable, so no sub-item shows a tip link.
      return knowledgeRowIds == null ? null : knowledgeRowIds.get(tag);
   }
}
