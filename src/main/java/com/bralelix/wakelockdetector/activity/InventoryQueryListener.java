/*
 * Handles an inventory query result for PurchaseFeatureActivity. It hides the progress indicator,
 * then on success rewrites each product's stored preference and refreshes purchase state and
 * views. Each product's entry is first reset to an empty string and is set to the device hash
 * again only when inventory.c(productId) is true, so stored values follow the latest query.
 */
package com.bralelix.wakelockdetector.activity;

import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.full.R;

final class InventoryQueryListener implements com.c.a.a.a.j {
   final PurchaseFeatureActivity activity;

   InventoryQueryListener(PurchaseFeatureActivity purchaseFeatureActivity) {
      this.activity = purchaseFeatureActivity;
   }

   @Override
   public final void a(com.c.a.a.a.k result, com.c.a.a.a.l inventory) {
      PurchaseFeatureActivity.dismissProgress(this.activity);
      // When result.b() is true, the products are left untouched and pendingProductId keeps its
      // value, because the method returns before the end.
      if (result.b()) {
         this.activity.showMessage(R.string.sorry_action_fail);
         return;
      }

      for (String productId : this.activity.productIds) {
         com.c.a.a.a.o skuDetails = inventory.a(productId);
         this.activity.prefs.putString(productId, "");
         if (skuDetails == null) {
            PurchaseFeatureActivity.onProductUnavailable(this.activity);
         } else {
            if (inventory.c(productId)) {
               inventory.b(productId);
               this.activity.prefs.getString(productId, "").equals(AppUtils.getDeviceHash(this.activity.prefs));
               this.activity.prefs.putString(productId, AppUtils.getDeviceHash(this.activity.prefs));
            }
         }
      }
      this.activity.refreshPurchaseState();
      PurchaseFeatureActivity.updateViews(this.activity);
      // Cleared only after a full pass over the products has finished.
      this.activity.pendingProductId = null;
   }
}
