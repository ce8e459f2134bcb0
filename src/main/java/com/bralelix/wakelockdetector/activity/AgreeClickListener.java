/*
 * Positive-button handler of the purchase agreement dialog. It ignores the dialog and the button
 * index and runs the Runnable it was given, which carries the purchase.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.DialogInterface;

/**
 * The agreement's "agree": runs the purchase action.
 */
final class AgreeClickListener implements DialogInterface.OnClickListener {
   final PurchaseFeatureActivity activity;
   final Runnable action;

   AgreeClickListener(PurchaseFeatureActivity activity, Runnable action) {
      this.activity = activity;
      this.action = action;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      action.run();
   }
}
