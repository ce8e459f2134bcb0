/*
 * Opens the store page for the full-version package when a view is clicked, using the
 * PurchaseFeatureActivity it was built with as the context.
 */
package com.bralelix.wakelockdetector.activity;

import android.view.View;

import com.bralelix.wakelockdetector.actions.AppUtils;

final class BuyFullVersionClickListener implements View.OnClickListener {
   final PurchaseFeatureActivity activity;

   BuyFullVersionClickListener(PurchaseFeatureActivity purchaseFeatureActivity) {
      this.activity = purchaseFeatureActivity;
   }

   @Override
   public final void onClick(View view) {
      AppUtils.openStorePage(this.activity, "com.bralelix.wakelockdetector.full");
   }
}
