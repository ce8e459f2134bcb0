/*
 * Click handler on the main screen that starts SettingActivity. A theme changed there is picked up
 * by BaseActivity.onResume on return.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the settings screen.
 */
final class SettingsClickListener implements View.OnClickListener {
   final MainActivity activity;

   SettingsClickListener(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.startActivity(new Intent(this.activity, SettingActivity.class));
   }
}
