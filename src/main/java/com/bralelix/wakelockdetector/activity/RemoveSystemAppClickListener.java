/*
 * Wires the remove-system-app button: a click asks for confirmation through AppUtils.confirmThen
 * and hands it a RemoveSystemAppAction to run.
 */
package com.bralelix.wakelockdetector.activity;

import android.view.View;

import com.bralelix.wakelockdetector.actions.AppUtils;

final class RemoveSystemAppClickListener implements View.OnClickListener {
   final MainActivity activity;

   RemoveSystemAppClickListener(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void onClick(View view) {
      AppUtils.confirmThen(this.activity, new RemoveSystemAppAction(this));
   }
}
