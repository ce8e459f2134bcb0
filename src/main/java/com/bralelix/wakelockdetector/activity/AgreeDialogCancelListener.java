/*
 * Cancel handler of the purchase agreement dialog. When the dialog is cancelled it is only
 * dismissed, so the purchase Runnable is never reached.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.DialogInterface;

/**
 * A cancelled agreement closes without buying.
 */
final class AgreeDialogCancelListener implements DialogInterface.OnCancelListener {
   final PurchaseFeatureActivity activity;

   AgreeDialogCancelListener(PurchaseFeatureActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      dialog.dismiss();
   }
}
