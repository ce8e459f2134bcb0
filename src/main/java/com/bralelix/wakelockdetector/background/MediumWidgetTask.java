/*
 * Builds the medium home-screen widget off the main thread. doInBackground first writes colours,
 * stroke widths and the icon size into the owning service's fields. It then checks the widget
 * unlock, which comes from the build flavour or from a stored hash that must match the device
 * hash. When unlocked, it loads per-app wakelock stats, filters and sorts them, and draws up to
 * eleven round icons, each with a red arc showing that app's share of sleep time. onPostExecute
 * pushes the RemoteViews to the medium widget provider and stops the service, so the service lives
 * for exactly one update.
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
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.bralelix.wakelockdetector.activity.MainActivity;
import com.bralelix.wakelockdetector.activity.PurchaseFeatureActivity;
import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.actions.BuildFlavor;
import com.bralelix.wakelockdetector.actions.Defaults;
import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.model.AppStats;
import com.bralelix.wakelockdetector.stats.AppSettings;
import com.bralelix.wakelockdetector.stats.BatteryStatsProxy;
import com.bralelix.wakelockdetector.stats.BatteryTotals;
import com.bralelix.wakelockdetector.stats.StatsSource;
import com.bralelix.wakelockdetector.stats.StatsSourceFactory;
import com.bralelix.wakelockdetector.stats.ValueComparator;
import com.bralelix.wakelockdetector.support.PrefStore;
import com.bralelix.wakelockdetector.widget.MediumWidgetProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

final class MediumWidgetTask extends AsyncTask<Object, Void, RemoteViews> {
    final Context context;
    /**
     * The service owns the drawing values that doInBackground sets before any drawing, and it is
     * stopped in onPostExecute.
     */
    final MediumWidgetService service;

    MediumWidgetTask(MediumWidgetService service, Context context) {
        this.service = service;
        this.context = context;
    }

    // Get data for the widget and other asscociated resources
   
    @Override
    protected final RemoteViews doInBackground(Object[] params) {
        Resources resources = context.getResources();

        // Green base ring and red usage arc, both at alpha 200 of 255.
        service.baseColor = Color.argb(200, 40, 240, 30);
        service.arcColor = Color.argb(200, 220, 50, 40);
        service.baseStrokeWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6F,
                resources.getDisplayMetrics());
        // Both stroke widths are 6dp.
        service.arcStrokeWidth = TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        6F,
                        resources
                                .getDisplayMetrics());
        // COMPLEX_UNIT_PX returns the pixel value from getDimension unchanged, so each icon bitmap
        // is a square whose side is the widget height in pixels.
        service.iconSize = TypedValue
                .applyDimension(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources
                                .getDimension(R.dimen.medium_widget_height),
                        resources
                                .getDisplayMetrics());

        // Slot p shows the p-th app after sorting: img_00 to img_05 fill entries 0 to 5, and
        // img_10 to img_14 fill entries 6 to 10.
        int slotIds[] = new int[11];
        slotIds[0] = R.id.img_00;
        slotIds[1] = R.id.img_01;
        slotIds[2] = R.id.img_02;
        slotIds[3] = R.id.img_03;
        slotIds[4] = R.id.img_04;
        slotIds[5] = R.id.img_05;
        slotIds[6] = R.id.img_10;
        slotIds[7] = R.id.img_11;
        slotIds[8] = R.id.img_12;
        slotIds[9] = R.id.img_13;
        slotIds[10] = R.id.img_14;

        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget_medium);
        Bitmap bitmap;

        PrefStore store = new PrefStore(context);
        // An empty string means no unlock hash is stored, which keeps the widget locked unless the
        // build is UNLOCKED.
        String savehash = store.getString("in_app_products_widgets", "");

        boolean canShowFullWidget = Defaults.defaultValue == BuildFlavor.UNLOCKED;
        if (savehash.length() > 0 && savehash.equals(AppUtils.getDeviceHash(store)))
            canShowFullWidget = true;
        // When locked, the views get only a tap that opens the purchase screen, and no slot images
        // are set.
        if (!canShowFullWidget) {
            Intent purchaseIntent = new Intent(context, PurchaseFeatureActivity.class);
            views.setOnClickPendingIntent(R.id.layout_main,
                    PendingIntent.getActivity(context, 0, purchaseIntent,
                            PendingIntent.FLAG_IMMUTABLE));
            return views;
        }

        AppSettings settings = new AppSettings();
        // When a preference is missing, the stats period defaults to modeAll, and advanced mode
        // and root access default to off.
        settings.statsSince = store.getInt("pref_last_stats_since_type", BatteryStatsProxy.modeAll);
        settings.advancedMode = store.getBoolean("prefs_advanced_mode", false);
        settings.hasRootAccess = store.getBoolean("pref_has_root_access", false);
        // A null source leaves every slot untouched, and only the MainActivity tap is set.
        StatsSource statsSource = StatsSourceFactory.createSource(context, settings);
        if (statsSource != null) {
            statsSource.reset();
            // The value 0 is the same one WakelockLoadTask passes to getUidStats for wakelock type
            // 0.
            Map<Integer, AppStats> wakelockMap = statsSource.getUidStats(context, 0);
            if (wakelockMap != null) {
                BatteryTotals totals = statsSource.getStats();
                totals.computePercentages();
                ArrayList<AppStats> wakelocks = new ArrayList<AppStats>();
                for (AppStats app : wakelockMap.values()) {
                    // Outside advanced mode, apps with appId 2000 or below or with a blank package
                    // name are dropped; for example, appId 1000 is skipped.
                    if (settings.advancedMode) {
                        wakelocks.add(app);
                    } else {
                        if (app.appId <= 2000 || app.packageName.trim().length() <= 0) {
                            continue;
                        } else {
                            wakelocks.add(app);
                        }
                    }
                }

                Collections.sort(wakelocks, new ValueComparator());

                // Each slot is hidden first and shown only if an app exists for it. With 4 apps,
                // slots 0 to 3 get icons and slots 4 to 10 stay invisible.
                for (int p = 0; p < 11; p++) {
                    views.setViewVisibility(slotIds[p], View.INVISIBLE);
                    if (p < wakelocks.size()) {
                        views.setViewVisibility(slotIds[p], View.VISIBLE);
                        AppStats app = wakelocks.get(p);
                        // The fallback icon is stored on the AppStats object itself, so that
                        // object keeps it for later use.
                        if (app.icon == null)
                            app.icon = resources.getDrawable(R.drawable.img_noicon);
                        Drawable icon = app.icon;
                        // This is the share of sleep time as a percentage. For example, totalTime
                        // 30000 with sleepMs 120000 gives 25, which becomes a 90-degree arc.
                        float usedPercent = (float) app.totalTime / (float) totals.sleepMs * 100F;
                        
                        // draw the bitmap
                        int width = (int) service.iconSize;
                        int height = (int) service.iconSize;
                        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Path circle = new Path();
                        circle.addCircle(width / 2, height / 2, height / 2,
                                android.graphics.Path.Direction.CCW);
                        Canvas canvas = new Canvas(bitmap);
                        Paint arcPaint = new Paint();
                        arcPaint.setColor(service.arcColor);
                        arcPaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
                        arcPaint.setStrokeWidth(service.arcStrokeWidth);
                        arcPaint.setStyle(android.graphics.Paint.Style.STROKE);
                        arcPaint.setAntiAlias(true);
                        Paint basePaint = new Paint();
                        basePaint.setColor(service.baseColor);

                        basePaint.setStrokeWidth(service.baseStrokeWidth);
                        basePaint.setStyle(android.graphics.Paint.Style.STROKE);
                        basePaint.setAntiAlias(true);
                        Paint innerCirclePaint = new Paint();
                        innerCirclePaint.setColor(Color.argb(120, 10, 10, 10));
                        innerCirclePaint.setStyle(android.graphics.Paint.Style.FILL);
                        innerCirclePaint.setAntiAlias(true);
                        Path arcPath = new Path();
                        Path basePath = new Path();
                        Path backPath = new Path();
                        RectF oval = new RectF();
                        // The oval is inset by half the stroke width, so the 6dp ring lies
                        // entirely inside the bitmap.
                        oval.left = service.baseStrokeWidth / 2F;
                        oval.right = (float) width - oval.left;
                        oval.top = service.baseStrokeWidth / 2F;
                        oval.bottom = (float) height - oval.top;
                        backPath.addArc(oval, 0.0F, 360F);
                        // A translucent dark disc is drawn first so it sits beneath the icon and
                        // the rings.
                        canvas.drawPath(backPath, innerCirclePaint);

                        // draw the icon
                        canvas.save();
                        // The clip crops the icon to a circle. restore removes the clip again
                        // before the rings are drawn.
                        canvas.clipPath(circle);
                        // The icon is inset by the arc stroke width on every side, which keeps it
                        // inside the ring.
                        icon.setBounds((int) service.arcStrokeWidth,
                                (int) service.arcStrokeWidth, (int) ((float) width - service.arcStrokeWidth),
                                (int) ((float) height - service.arcStrokeWidth));
                        icon.draw(canvas);
                        canvas.restore();

                        // draw the base path and the arc path
                        basePath.addArc(oval, 0.0F, 360F);
                        // The full green ring is drawn first, and the red arc painted after it
                        // covers the used portion.
                        canvas.drawPath(basePath, basePaint);
                        // The arc starts at 12 o'clock (-90°) and sweeps clockwise by usedPercent
                        // percent of 360°.
                        arcPath.addArc(oval, -90F, (usedPercent / 100F) * 360F);
                        canvas.drawPath(arcPath, arcPaint);

                        // set the bitmap in the view
                        views.setImageViewBitmap(slotIds[p], bitmap);

                    }
                }
                // Tapping img_15 broadcasts WLD_WIDGET_UPDATE to MediumWidgetProvider. This tap is
                // set only when per-app stats were read.
                Intent pieClickIntent = new Intent(context, MediumWidgetProvider.class);
                pieClickIntent.setAction("WLD_WIDGET_UPDATE");
                views.setOnClickPendingIntent(R.id.img_15,
                        PendingIntent.getBroadcast(context, 0, pieClickIntent, 0));
            }
        }
        // In the unlocked path, a tap on the main layout opens MainActivity whether or not stats
        // loaded.
        Intent mainIntent = new Intent(context, MainActivity.class);
        views.setOnClickPendingIntent(R.id.layout_main,
                PendingIntent.getActivity(context, 0, mainIntent,
                        PendingIntent.FLAG_IMMUTABLE));
        return views;
    }

    @Override
    protected final void onPostExecute(RemoteViews views) {
        ComponentName provider = new ComponentName(context, MediumWidgetProvider.class);
        // Every instance of MediumWidgetProvider receives the same views.
        AppWidgetManager.getInstance(context).updateAppWidget(provider, views);
        // The service exists only for this update, so it stops once the views are posted.
        service.stopSelf();
    }
}
