/*
 * Click handler on the main screen that starts PurchaseFeatureActivity on top of it; the main
 * screen stays on the back stack underneath.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the purchase screen.
 */
final class MoreMenuClickListener implements View.OnClickListener {
   final MainActivity activity;

   MoreMenuClickListener(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.startActivity(new Intent(this.activity, PurchaseFeatureActivity.class));
   }
}
