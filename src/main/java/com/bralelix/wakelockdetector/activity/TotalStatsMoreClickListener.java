/*
 * Click handler that fires the implicit Intent.ACTION_POWER_USAGE_SUMMARY from the main activity.
 * No result is read back, and the main screen stays open underneath.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.Intent;
import android.view.View;

/**
 * The totals dialog's "more": the system's battery usage screen.
 */
final class TotalStatsMoreClickListener implements View.OnClickListener {
   final MainActivity activity;

   TotalStatsMoreClickListener(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
   }
}
