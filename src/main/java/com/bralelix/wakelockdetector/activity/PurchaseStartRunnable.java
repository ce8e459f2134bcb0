/*
 * Starts the purchase of one fixed product. It records the product id as pending on the purchase
 * activity, then passes the activity, that same id and the activity's inventory listener to the
 * billing client.
 */
package com.bralelix.wakelockdetector.activity;

final class PurchaseStartRunnable implements Runnable
{
    final PurchaseFeatureActivity activity;

    PurchaseStartRunnable(PurchaseFeatureActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.pendingProductId = "in_app_products_knowledgedatabse";
        activity.billingClient.a(activity, "in_app_products_knowledgedatabse", activity.inventoryListener);
    }
}
