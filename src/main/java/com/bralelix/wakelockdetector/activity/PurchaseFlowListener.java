/*
 * When result.a() is false, it shows the failure message and stops. Otherwise it calls
 * billingClient.a with the activity's productIds and purchaseListener, so the next step arrives
 * through that listener.
 */
package com.bralelix.wakelockdetector.activity;

import com.bralelix.wakelockdetector.full.R;

final class PurchaseFlowListener implements com.c.a.a.a.i {
   final PurchaseFeatureActivity activity;

   PurchaseFlowListener(PurchaseFeatureActivity purchaseFeatureActivity) {
      this.activity = purchaseFeatureActivity;
   }

   @Override
   public final void a(com.c.a.a.a.k result) {
      if (!result.a()) {
         this.activity.showMessage(R.string.sorry_action_fail);
         return;
      }
      this.activity.billingClient.a(this.activity.productIds, this.activity.purchaseListener);
   }
}
