/*
 * Negative-button handler of the purchase agreement dialog. It dismisses the dialog and runs no
 * purchase, which is the same outcome as cancelling.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.DialogInterface;

/**
 * The agreement's "later": closes it without buying.
 */
final class LaterClickListener implements DialogInterface.OnClickListener {
   final PurchaseFeatureActivity activity;

   LaterClickListener(PurchaseFeatureActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
