/*
 * Screen offering paid unlocks for the widgets and the knowledge base. refreshPurchaseState
 * decides what is unlocked: PRO builds unlock both, and otherwise each feature is unlocked when
 * its stored preference value equals the device hash, with the button labels following that state.
 * onCreate builds the product id list, creates billingClient with a key chosen by build flavor,
 * and then refreshes the state. A click opens an unlocked feature or passes a locked product to
 * billingClient, the knowledge base only after an agreement dialog. Static helpers let the
 * listener classes clear the busy flag, show an unavailable message, or refresh the labels and
 * widgets; onDestroy releases billingClient.
 */
package com.bralelix.wakelockdetector.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.bralelix.wakelockdetector.stats.StatUtils;
import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.actions.BuildFlavor;
import com.bralelix.wakelockdetector.actions.Defaults;
import com.bralelix.wakelockdetector.widget.MediumWidgetProvider;
import com.bralelix.wakelockdetector.widget.PieWidgetProvider;
import com.bralelix.wakelockdetector.widget.SmallWidgetProvider;

import java.util.ArrayList;

/**
 * PurchaseFeatureActivity allows you to purchase paid features.
 */

public class PurchaseFeatureActivity extends BaseActivity implements
        View.OnClickListener {

   private Button widgetsButton, knowledgeButton, notificationButton;
   /**
    * Decides both the widgets button label and what a click does, and only when it is true does
    * updateWidgets send the refresh broadcasts.
    */
   boolean widgetsUnlocked;
   private boolean knowledgeUnlocked;
   private String purchaseLabel;
   private String ownedLabel;
   private String settingsLabel;

   /**
    * While busy or purchasePending is true, a click in a non-PRO build only refreshes the labels
    * and returns; dismissProgress clears busy.
    */
   boolean busy = false;
   com.c.a.a.a.d billingClient;

   boolean purchasePending = false;
   String pendingProductId = null;
   ArrayList<String> productIds;

   com.c.a.a.a.j purchaseListener = new InventoryQueryListener(this);
   com.c.a.a.a.h inventoryListener = new PurchaseFinishedListener(this);

   /**
    * getDeviceHash is called again on each refresh, and a feature counts as unlocked only when its
    * stored value equals that hash exactly.
    */
   final void refreshPurchaseState() {
      if (Defaults.defaultValue == BuildFlavor.PRO) {
         widgetsUnlocked = true;
         knowledgeUnlocked = true;
      } else {
         widgetsUnlocked = prefs
                 .getString("in_app_products_widgets", "")
                 .equals(AppUtils
                         .getDeviceHash(prefs));
         knowledgeUnlocked = prefs
                 .getString("in_app_products_knowledgedatabse", "")
                 .equals(AppUtils
                         .getDeviceHash(prefs));
      }

      // An unlocked widgets feature shows the settings label because a click then opens widget
      // settings, while the knowledge base shows ownedLabel.
      widgetsButton.setText(widgetsUnlocked ? settingsLabel : purchaseLabel);
      knowledgeButton
              .setText(knowledgeUnlocked ? ownedLabel : purchaseLabel);

   }

   // Asks the widget providers to refresh once the widgets are unlocked
   void updateWidgets() {
      // The widget providers get the update broadcast only when the widgets are unlocked.
      if (widgetsUnlocked) {
         // Each provider gets its own explicit intent with the same action, so all three widget
         // types are asked to update.
         Intent intent = new Intent(this, SmallWidgetProvider.class);
         intent.setAction("WLD_WIDGET_UPDATE");
         sendBroadcast(intent);
         Intent intent2 = new Intent(this, MediumWidgetProvider.class);
         intent2.setAction("WLD_WIDGET_UPDATE");
         sendBroadcast(intent2);
         Intent intent3 = new Intent(this, PieWidgetProvider.class);
         intent3.setAction("WLD_WIDGET_UPDATE");
         sendBroadcast(intent3);
      }
   }

   /**
    * The billing call that was waited for has answered.
    */
   static void dismissProgress(PurchaseFeatureActivity activity) {
      activity.busy = false;
   }

   static void onProductUnavailable(PurchaseFeatureActivity activity) {
      activity.showMessage(R.string.product_unavailable);
   }

   /**
    * Shows the purchase state on the screen and on the widgets.
    */
   static void updateViews(PurchaseFeatureActivity activity) {
      activity.refreshPurchaseState();
      activity.updateWidgets();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode,
                                   Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (!billingClient.a(requestCode, resultCode, data)) {
         super.onActivityResult(requestCode, resultCode, data);
      }

      // Results for request code 10001 are only logged.
      if (requestCode == 10001) {
         if (resultCode == RESULT_OK) {
            Log.d("tst", "OK");
         } else {
            Log.d("tst", "FAIL");
         }
      }

   }

   @Override
   public void onClick(View button) {
      // In PRO builds the guard falls through, so the buttons still act while a billing call is
      // pending.
      if (busy || purchasePending) {
         if (Defaults.defaultValue != BuildFlavor.PRO) {

            refreshPurchaseState();
            return;
         }
      }

      switch (button.getId()) {
         case R.id.btnWidgets:
            if (widgetsUnlocked)
            //If  the feature has already been bought, open settings
            {
               Intent intent = new Intent(this, SettingsWidgetActivity.class);
               startActivity(intent);

            } else {
               //Either the feature isn't purchased or the settings are cleared.
               pendingProductId = "in_app_products_widgets";
               // The product id is recorded as pending before it is passed to billingClient.
               billingClient.a(this, "in_app_products_widgets",
                       inventoryListener);

            }
            break;

         case R.id.btnKnowledgeBase:
            if (knowledgeUnlocked) {
               Intent intent = new Intent(this, KnowledgeBaseActivity.class);
               startActivity(intent);

            } else {
               final String message = getString(R.string.knowledge_base_agree);
               final String buttonLabel1 = getString(R.string.agree);

               final String buttonLabel2 = getString(R.string.later);

               // The purchase step goes into the agree button's listener, so it starts only after
               // the user accepts; later and cancel have listeners of their own.
               PurchaseStartRunnable purchaseAction = new PurchaseStartRunnable(this);

               AlertDialog.Builder builder;
               // On Ice Cream Sandwich and newer the dialog uses the dark Holo theme.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                  builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
               } else {
                  builder = new AlertDialog.Builder(this);
               }
               builder.setMessage(message);
               builder.setPositiveButton(buttonLabel1, new AgreeClickListener(this, purchaseAction));
               builder.setNegativeButton(buttonLabel2, new LaterClickListener(this));
               builder.setOnCancelListener(new AgreeDialogCancelListener(this));
               builder.create().show();
            }

      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.purchase_feature);

      widgetsButton = (Button) findViewById(R.id.btnWidgets);
      knowledgeButton = (Button) findViewById(R.id.btnKnowledgeBase);
      notificationButton = (Button) findViewById(R.id.btnNotification);

      widgetsButton.setOnClickListener(this);
      knowledgeButton.setOnClickListener(this);
      // The switch in onClick has no case for this button, so its clicks pass the guard and do
      // nothing more.
      notificationButton.setOnClickListener(this);

      Button btnPro = (Button) findViewById(R.id.btnProVersion);
      // The full-version button is hidden in PRO builds.
      btnPro.setVisibility(Defaults.defaultValue == BuildFlavor.PRO ? View.GONE : View.VISIBLE);

      btnPro.setOnClickListener(new BuyFullVersionClickListener(this));

      purchaseLabel = getString(R.string.purchase);

      ownedLabel = getString(R.string.st_bring_to_front);

      settingsLabel = getString(R.string.menu_settings);

      // Ids of the three purchasable features, including notification, which has no handler in
      // onClick.
      productIds = new ArrayList<String>();
      productIds.add("in_app_products_widgets");
      productIds.add("in_app_products_knowledgedatabse");
      productIds.add("in_app_products_notification");

      // FREE builds pass rsaPublicKeyBackup and all other flavors rsaPublicKey.
      billingClient = new com.c.a.a.a.d(this,
              Defaults.defaultValue == BuildFlavor.FREE
                      ? (StatUtils.rsaPublicKeyBackup)
                      : (StatUtils.rsaPublicKey));

      billingClient.a(new PurchaseFlowListener(this));

      // Must follow the label assignments above, because it sets the button texts from those
      // labels.
      refreshPurchaseState();

   }

   @Override
   public void onDestroy() {
      // Nulled after release, so this teardown runs only once for the object.
      if (billingClient != null)
         billingClient.a();
      billingClient = null;
      super.onDestroy();
   }

   @Override
   protected void onResume() {
      super.onResume();

   }

}
