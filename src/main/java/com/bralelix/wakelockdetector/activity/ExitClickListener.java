/*
 * Click handler that calls finish() on the main activity it holds; other screens on the back stack
 * are left alone.
 */
package com.bralelix.wakelockdetector.activity;

import android.view.View;

/**
 * Closes the app.
 */
final class ExitClickListener implements View.OnClickListener {
   final MainActivity activity;

   ExitClickListener(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.finish();
   }
}
