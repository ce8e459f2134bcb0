/*
 * Builds the pie widget off the main thread. It uses the same unlock check as the medium widget.
 * When unlocked, it refreshes battery stats and draws a bitmap 110dp square. The bitmap holds a
 * ring split into red "other", blue suspend and green awake arcs starting at 12 o'clock, a shaded
 * centre disc, a red marker pointing at the middle of the red arc, and the "other" percentage as
 * centred text. The tap action depends on the update-on-touch preference. onPostExecute posts the
 * views to the pie widget provider and stops the service.
 */
package com.bralelix.wakelockdetector.background;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.bralelix.wakelockdetector.activity.MainActivity;
import com.bralelix.wakelockdetector.activity.PurchaseFeatureActivity;
import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.actions.BuildFlavor;
import com.bralelix.wakelockdetector.actions.Defaults;
import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.stats.AppSettings;
import com.bralelix.wakelockdetector.stats.BatteryStatsProxy;
import com.bralelix.wakelockdetector.stats.BatteryTotals;
import com.bralelix.wakelockdetector.stats.StatsSource;
import com.bralelix.wakelockdetector.stats.StatsSourceFactory;
import com.bralelix.wakelockdetector.support.PrefStore;
import com.bralelix.wakelockdetector.widget.PieWidgetProvider;

// task for pie widget

final class PieWidgetTask extends AsyncTask<Object, Void, RemoteViews> {
    final Context context;
    final PieWidgetService service;

    PieWidgetTask(PieWidgetService service, Context context) {
        this.service = service;
        this.context = context;
    }

    // calculate the data and other values required to show the widget like circle color and width
    
    @Override
    protected final RemoteViews doInBackground(Object[] params) {
        Bitmap bitmap = null;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_pie);
        PrefStore store = new PrefStore(context);
        String savehash = store.getString("in_app_products_widgets", "");
        // Unlocked builds always show the full pie. Other builds need a non-empty stored hash
        // equal to the device hash.
        boolean canShowFullWidget = Defaults.defaultValue == BuildFlavor.UNLOCKED;
        if (savehash.length() > 0 && savehash.equals(AppUtils.getDeviceHash(store))
                )
            canShowFullWidget = true;
        // When locked, the static widget_bg image is shown and a tap opens the purchase screen.
        if (!canShowFullWidget) {
            Intent purchaseIntent = new Intent(context, PurchaseFeatureActivity.class);
            views.setOnClickPendingIntent(R.id.layout_main, PendingIntent.getActivity(context, 0, purchaseIntent, PendingIntent.FLAG_IMMUTABLE));
            views.setImageViewResource(R.id.pieImageView, R.drawable.widget_bg);
            return views;
        }


        AppSettings settings = new AppSettings();
        // Only the stats period and root access are read here; unlike the medium widget, advanced
        // mode is not set.
        settings.statsSince = store.getInt("pref_last_stats_since_type",
                BatteryStatsProxy.modeAll);
        settings.hasRootAccess = store.getBoolean("pref_has_root_access",
                false);
        StatsSource statsSource = StatsSourceFactory.createSource(context,
                settings);
        // Without a source, no bitmap is set, but the tap action below is still assigned.
        if (statsSource != null) {
            statsSource.refresh();
            BatteryTotals totals = statsSource.getStats();
            totals.computePercentages();

            int blueColor = Color.argb(200, 20, 100, 250);
            int greenColor = Color.argb(200, 40, 240, 30);
            int redColor = Color.argb(200, 220, 50, 40);
            int textColor = Color.argb(250, 240, 240, 240);
            int shadowColor = Color.argb(90, 10, 10, 10);

            // The bitmap side is 110dp converted to pixels; for example, at density 2.0 it is 220
            // px with a center of 110.
            float baseWidget = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 110F,
                    service.getResources().getDisplayMetrics());
            int bitmapSize = (int) baseWidget;
            int center = bitmapSize / 2;
            // pieRadius equals center minus 40 px, so the marker sits just inside the shaded disc.
            // At 220 px this gives 70, while the disc radius is 80.
            float pieRadius = baseWidget / 2F - 20F - 10F - 10F;
            bitmap = Bitmap
                    .createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // These insets are raw pixels, not dp. A 20 px stroke on an oval inset by 20 makes the
            // ring span from 10 to 30 px inside the bitmap edge.
            RectF oval = new RectF(20F, 20F, bitmapSize - 20, bitmapSize - 20);
            Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            arcPaint.setStrokeWidth(20);
            arcPaint.setAntiAlias(true);
            arcPaint.setStrokeCap(android.graphics.Paint.Cap.BUTT);
            arcPaint.setStyle(android.graphics.Paint.Style.STROKE);
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setAntiAlias(true);
            // Zero elapsed realtime means there is no data, so only a full blue ring is drawn,
            // with no marker and no text.
            if (totals.elapsedRealtimeMs > 0) {
                // Degrees are truncated to int. For example, percentages of 12.5, 60 and 27.5 give
                // 45, 216 and 99 degrees.
                int suspendDegrees = (int) (totals.suspendPercent * 360F / 100F);
                int awakeDegrees = (int) (totals.awakePercent * 360F / 100F);
                int otherDegrees = (int) (totals.otherPercent * 360F / 100F);
                arcPaint.setColor(redColor);
                // The arcs run clockwise from -90 with 1-degree gaps, and green is shortened by 1.
                // With the numbers above, red covers -90 to -45, blue -44 to 172, and green 173 to
                // 271.
                canvas.drawArc(oval, -90F, otherDegrees, false, arcPaint);
                arcPaint.setColor(blueColor);
                canvas.drawArc(oval, -90 + otherDegrees + 1, suspendDegrees,
                        false, arcPaint);
                arcPaint.setColor(greenColor);
                canvas.drawArc(oval, -90 + otherDegrees + 1 + suspendDegrees
                        + 1, awakeDegrees - 1, false, arcPaint);

                textPaint.setColor(shadowColor);
                // The shadow disc's radius, center minus 30, reaches the inner edge of the ring.
                canvas.drawCircle(center, center, center - 20 - 10, textPaint);

                // This is the angle at the middle of the red arc, computed with integer halving;
                // for example, 45 / 2 gives 22, so the angle is -68.
                float pieAngle = -90 + (otherDegrees / 2);
                // Polar to cartesian conversion of pieRadius at pieAngle, measured from the bitmap
                // center.
                double x = (double) center
                        + (double) pieRadius * Math
                        .cos((float) (pieAngle * Math.PI / 180.0D));
                double y = (double) center
                        + (double) pieRadius * Math
                        .sin((float) (pieAngle * Math.PI / 180.0D));

                float dotSize = 10F;
                textPaint.setColor(redColor);
                // Because useCenter is true, this draws a 60-degree wedge of radius 10 around the
                // marker point, aimed along pieAngle toward the red arc.
                canvas.drawArc(new RectF(
                        (float) x - dotSize, (float) y - dotSize, (float) x
                                + dotSize, (float) y + dotSize), pieAngle
                                - 30F, 60F, true, textPaint);

                textPaint.setColor(textColor);
                // The value is formatted to one decimal in the default locale, as in "12.5%".
                String displayPieText = String.format("%.1f", totals.otherPercent) + "%";

                float textSize = 0.0F;
                // Labels longer than 4 characters get a smaller font. "12.5%" uses side / 4.5,
                // about 48.9 px at 220, while "5.0%" uses side / 3.5.
                if (displayPieText.length() > 4)
                    textSize = (float) bitmapSize / 4.5F;
                else
                    textSize = (float) bitmapSize / 3.5F;
                textPaint.setTextSize(textSize);
                // The text is centred horizontally by half its measured width, and its baseline
                // sits half a text size below the center.
                canvas.drawText(displayPieText,
                        (float) center - textPaint.measureText(displayPieText)
                                / 2.0f, (float) center + (float) textSize / 2,
                        textPaint);

            } else {
                arcPaint.setColor(blueColor);
                canvas.drawArc(oval, -90F, 360F, false, arcPaint);
            }

            // The bitmap is set only on the path where a stats source existed.
            views.setImageViewBitmap(R.id.pieImageView, bitmap);

        }

        // With update-on-touch, a tap broadcasts WLD_WIDGET_UPDATE; otherwise it opens
        // MainActivity.
        boolean updateOnTouch = store.getBoolean("pref_widget_update_ontouch",
                false);
        if (updateOnTouch) {
            // This uses the same WLD_WIDGET_UPDATE action as the medium widget, but targets
            // PieWidgetProvider.
            Intent pieClickIntent = new Intent(context, PieWidgetProvider.class);
            pieClickIntent.setAction("WLD_WIDGET_UPDATE");
            PendingIntent piePendingIntent = PendingIntent.getBroadcast(context, 0,
                    pieClickIntent, 0);
            views.setOnClickPendingIntent(R.id.pieImageView, piePendingIntent);
        } else {
            Intent mainIntent = new Intent(context, MainActivity.class);
            views.setOnClickPendingIntent(R.id.pieImageView,
                    PendingIntent.getActivity(context, 0, mainIntent,
                            PendingIntent.FLAG_IMMUTABLE));
        }

        return views;
    }

    @Override
    protected final void onPostExecute(RemoteViews views) {
        ComponentName provider = new ComponentName(context, PieWidgetProvider.class);
        // Every instance of PieWidgetProvider receives the same views.
        AppWidgetManager.getInstance(context).updateAppWidget(provider, views);
        // The service stops once the views are posted, so it exists only for this one update.
        service.stopSelf();
    }
}
