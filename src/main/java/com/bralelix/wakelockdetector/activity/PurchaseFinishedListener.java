/*
 * Handles the end of a purchase flow for PurchaseFeatureActivity. It hides the progress indicator
 * and, unless result.b() is true, records the device hash under the purchased product's key, then
 * refreshes purchase state and views.
 */
package com.bralelix.wakelockdetector.activity;

import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.full.R;

final class PurchaseFinishedListener implements com.c.a.a.a.h {
   final PurchaseFeatureActivity activity;

   PurchaseFinishedListener(PurchaseFeatureActivity purchaseFeatureActivity) {
      this.activity = purchaseFeatureActivity;
   }

   @Override
   public final void a(com.c.a.a.a.k result, com.c.a.a.a.m purchase) {
      PurchaseFeatureActivity.dismissProgress(this.activity);
      if (result.b()) {
         return;
      }
      // The thank-you message appears only when the stored value differs from the device hash, so
      // repeating an already recorded purchase stays silent.
      if (!this.activity.prefs.getString(purchase.a(), "").equals(AppUtils.getDeviceHash(this.activity.prefs))) {
         this.activity.showMessage(R.string.developer_supported);
      }
      this.activity.prefs.putString(purchase.a(), AppUtils.getDeviceHash(this.activity.prefs));
      this.activity.refreshPurchaseState();
      PurchaseFeatureActivity.updateViews(this.activity);
   }
}
