/*
 * Builds the small home-screen widget off the main thread and pushes it to every
 * SmallWidgetProvider instance. doInBackground first decides whether the widget is unlocked. If it
 * is not, a tap opens the purchase screen. If it is, the task reads battery totals from a
 * StatsSource, draws them as a stacked bar bitmap with a percentage label and picks the tap action
 * from preferences. onPostExecute hands the finished RemoteViews to AppWidgetManager and then
 * stops the owning SmallWidgetService, so each run of the task ends that service.
 */
package com.bralelix.wakelockdetector.background;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.actions.BuildFlavor;
import com.bralelix.wakelockdetector.actions.Defaults;
import com.bralelix.wakelockdetector.activity.MainActivity;
import com.bralelix.wakelockdetector.activity.PurchaseFeatureActivity;
import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.stats.AppSettings;
import com.bralelix.wakelockdetector.stats.BatteryStatsProxy;
import com.bralelix.wakelockdetector.stats.BatteryTotals;
import com.bralelix.wakelockdetector.stats.StatsSource;
import com.bralelix.wakelockdetector.stats.StatsSourceFactory;
import com.bralelix.wakelockdetector.support.PrefStore;
import com.bralelix.wakelockdetector.widget.SmallWidgetProvider;

/**
 * The task keeps the service so it can read its resources and stop it once the update is posted.
 * The context supplies the package name, the preferences and the intents.
 */
final class WidgetUpdateTask extends AsyncTask<Object, Void, RemoteViews> {
    final SmallWidgetService service;
    final Context context;

    WidgetUpdateTask(SmallWidgetService service, Context context) {
        super();
        this.service = service;
        this.context = context;
    }

    @Override
    protected final RemoteViews doInBackground(Object[] params) {
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.widget_small);
        PrefStore prefs = new PrefStore(this.context);
        String purchased = prefs.getString("in_app_products_widgets", "");
        int fullVersion;
        if (Defaults.defaultValue == BuildFlavor.FULL) {
            fullVersion = 1;
        } else {
            fullVersion = 0;
        }

        // The widget is available when it was purchased for this device or the build unlocks it
        boolean unlocked;
        // Example: a stored value equal to AppUtils.getDeviceHash(prefs) unlocks even a build that
        // is not FULL. An empty stored value never matches, so in that case only the FULL flavor
        // unlocks.
        if (purchased.length() > 0 && purchased.equals(AppUtils.getDeviceHash(prefs))) {
            unlocked = true;
        } else {
            unlocked = fullVersion != 0;
        }

        if (!unlocked) {
            Intent purchaseIntent = new Intent(this.context, PurchaseFeatureActivity.class);
            // A locked widget opens the purchase screen and shows only the plain background.
            views.setOnClickPendingIntent(R.id.layout_main, PendingIntent.getActivity(this.context, 0, purchaseIntent, PendingIntent.FLAG_IMMUTABLE));
            views.setImageViewResource(R.id.img_indicator, R.drawable.widget_bg);
        } else {
            AppSettings settings = new AppSettings();
            settings.statsSince = prefs.getInt("pref_last_stats_since_type", BatteryStatsProxy.modeAll);
            settings.hasRootAccess = prefs.getBoolean("pref_has_root_access", false);
            // When the factory returns null, no label or bitmap is set: the indicator keeps its
            // layout defaults and only the click action below is attached.
            StatsSource source = StatsSourceFactory.createSource(this.context, settings);
            if (source != null) {
                source.refresh();
                BatteryTotals totals = source.getStats();
                // computePercentages runs before otherPercent and suspendPercent are read. The
                // label truncates, so 30.7 shows as 30%.
                totals.computePercentages();
                int percent = (int)totals.otherPercent;
                views.setTextViewText(R.id.txt_indicator, percent + "%");
                Resources resources = this.service.getResources();
                // The bitmap is 60x120 dp; at density 2.0 that is 120x240 px.
                int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120.0F, resources.getDisplayMetrics());
                int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.0F, resources.getDisplayMetrics());
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                int blue = Color.argb(200, 20, 100, 250);
                int green = Color.argb(220, 40, 140, 60);
                int red = Color.argb(200, 220, 50, 40);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(green);
                float heightF = (float)height;
                float widthF = (float)width;
                // The green fill covers the whole bitmap first. The later rectangles are inset 4
                // px at the sides, and the red one also at the bottom, so green stays visible as a
                // frame and as the top section.
                canvas.drawRect(0.0F, 0.0F, widthF, heightF, paint);
                paint.setColor(blue);
                // Bars stack upward from the bottom. With height 240, otherPercent 30 and
                // suspendPercent 20, suspendTop is 240-120=120 and otherTop is 240-72=168. Blue
                // then covers 120..168, red covers 168..236, and green shows above 120.
                int suspendTop = height - (int)((totals.otherPercent + totals.suspendPercent) * heightF / 100.0F);
                float otherTop = (float)(height - (int)(heightF * totals.otherPercent / 100.0F));
                canvas.drawRect(4.0F, (float)suspendTop, widthF - 4.0F, otherTop, paint);
                paint.setColor(red);
                canvas.drawRect(4.0F, otherTop, widthF - 4.0F, heightF - 4.0F, paint);
                views.setImageViewBitmap(R.id.img_indicator, bitmap);
            }

            PendingIntent clickIntent;
            // With pref_widget_update_ontouch set, a tap broadcasts WLD_WIDGET_UPDATE to
            // SmallWidgetProvider instead of opening MainActivity. Both PendingIntents use request
            // code 0.
            if (prefs.getBoolean("pref_widget_update_ontouch", false)) {
                Intent updateIntent = new Intent(this.context, SmallWidgetProvider.class);
                updateIntent.setAction("WLD_WIDGET_UPDATE");
                clickIntent = PendingIntent.getBroadcast(this.context, 0, updateIntent, 0);
            } else {
                Intent mainIntent = new Intent(this.context, MainActivity.class);
                clickIntent = PendingIntent.getActivity(this.context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);
            }

            views.setOnClickPendingIntent(R.id.layout_main, clickIntent);
        }

        return views;
    }

    @Override
    protected final void onPostExecute(RemoteViews views) {
        // Runs on the main thread with the views from doInBackground. The ComponentName addresses
        // all widgets of SmallWidgetProvider in one call, and stopSelf follows so the service ends
        // after the update is posted.
        ComponentName provider = new ComponentName(this.context, SmallWidgetProvider.class);
        AppWidgetManager.getInstance(this.context).updateAppWidget(provider, views);
        this.service.stopSelf();
    }
}
