/*
 * Receives loaded wakelock statistics and pushes them into MainActivity's views. The totals are
 * copied into batteryStats and the percentages recomputed before any adapter or label reads them.
 * One of two adapters is then chosen by settings.wakelockType; it is created once and updated on
 * later calls. The footer, extra layouts and header labels are set according to whether the list
 * is empty. Finally, on both the success and the null path, loading is dismissed, the list is
 * stored and MainActivity.onStatsDisplayed is called.
 */
package com.bralelix.wakelockdetector.activity;

import android.view.View;

import com.bralelix.wakelockdetector.adapter.StatsAdapter;
import com.bralelix.wakelockdetector.adapter.WakelockAdapter;
import com.bralelix.wakelockdetector.actions.BuildFlavor;
import com.bralelix.wakelockdetector.actions.Defaults;
import com.bralelix.wakelockdetector.background.WakelockListener;
import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.model.AppStats;
import com.bralelix.wakelockdetector.stats.BatteryTotals;
import com.bralelix.wakelockdetector.stats.StatUtils;

import java.util.List;

final class StatsLoadedListener implements WakelockListener {
   final MainActivity activity;

   StatsLoadedListener(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void onWakelocksLoaded(List<AppStats> wakelocks, BatteryTotals totals) {
      // Starts from the non-empty layout; the empty-list branch below flips these two back.
      this.activity.moreLayout.setVisibility(View.GONE);
      this.activity.footerText.setVisibility(View.VISIBLE);
      if (wakelocks != null) {
         this.activity.batteryStats.elapsedRealtimeMs = totals.elapsedRealtimeMs;
         this.activity.batteryStats.uptimeMs = totals.uptimeMs;
         this.activity.batteryStats.suspendMs = totals.suspendMs;
         // Must come after the three copies, since the percentages are computed from these totals.
         this.activity.batteryStats.computePercentages();
         if (this.activity.settings.wakelockType == 11) {
            // Only one adapter stays live: the other is dropped, so switching type later builds a
            // fresh one from the new list.
            this.activity.listAdapter = null;
            if (this.activity.statsAdapter == null) {
               this.activity.statsAdapter = new StatsAdapter(this.activity, wakelocks, this.activity.kernelKnowledgeRowIds);
               this.activity.listView.setAdapter(this.activity.statsAdapter, R.id.frameTop, R.id.expandable);
            }
            this.activity.statsAdapter.update(wakelocks, this.activity.kernelKnowledgeRowIds, this.activity.batteryStats);
         } else {
            this.activity.statsAdapter = null;
            if (this.activity.listAdapter == null) {
               this.activity.listAdapter = new WakelockAdapter(this.activity, wakelocks, this.activity.knowledgeRowIds);
               this.activity.listView.setAdapter(this.activity.listAdapter, R.id.frameTop, R.id.expandable);
            }
            this.activity.listAdapter.update(wakelocks, this.activity.knowledgeRowIds, this.activity.batteryStats);
            // The same WakelockAdapter serves type 10 in detailed mode and every other type except
            // 11 in plain mode.
            this.activity.listAdapter.setDetailed(this.activity.settings.wakelockType == 10);
         }
         if (wakelocks.size() == 0) {
            // With nothing to show, a loaded result reveals the more layout (its rooters part
            // hidden for the WITHOUT_ROOTERS flavour) and hides the footer. An unloaded result
            // leaves the footer showing the no-statistics text.
            if (totals.loaded) {
               this.activity.moreLayout.setVisibility(View.VISIBLE);
               this.activity.rootersLayout.setVisibility(Defaults.defaultValue == BuildFlavor.WITHOUT_ROOTERS ? View.GONE : View.VISIBLE);
               this.activity.footerText.setVisibility(View.GONE);
            } else {
               this.activity.footerText.setText(R.string.st_no_statistics);
            }
         } else {
            this.activity.footerText.setText("");
         }
         this.activity.txtSince.setText(String.format(this.activity.sinceLabel, StatUtils.formatDuration(this.activity.batteryStats.elapsedRealtimeMs)));
         // The int cast truncates, so an otherPercent of 37.9 shows as 37% and sets the bar to 37.
         this.activity.txtStateAwake.setText(this.activity.getResources().getString(R.string.total_stats_awake) + " " + (int) activity.batteryStats.otherPercent + "%");
         this.activity.totalProgressBar.setProgress((int)this.activity.batteryStats.otherPercent);
         this.activity.statsLayout.setVisibility(View.VISIBLE);
      } else {
         this.activity.showMessage(R.string.sorry_action_fail);
      }
      this.activity.dismissLoading();
      // Stored even when null, so wakelockList always reflects the latest load result.
      this.activity.wakelockList = wakelocks;
      MainActivity.onStatsDisplayed(this.activity);
   }
}
