/*
 * Base for the three widget providers. Each subclass only names its service, while onUpdate and
 * onReceive both lead into redraw.
 */
package com.bralelix.wakelockdetector.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.bralelix.wakelockdetector.support.PrefStore;

/**
 * A widget's provider: adding the widget, the "WLD_WIDGET_UPDATE" broadcast and a refresh every
 * "pref_widget_update_freq" minutes (10, 20 or 30) start the widget's service, which draws it.
 */
abstract class WidgetProvider extends AppWidgetProvider {

   abstract Class<?> serviceClass();

   @Override
   public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
      redraw(context);
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // super runs first so the standard widget broadcasts still reach onUpdate.
      super.onReceive(context, intent);
      if ("WLD_WIDGET_UPDATE".equals(intent.getAction())) {
         redraw(context);
      }
   }

   /**
    * Starts the service and schedules the next redraw, so a changed interval counts from now.
    */
   private void redraw(Context context) {
      // Read on every redraw, so a new interval takes effect from the next redraw; the default is
      // 30.
      int minutes = new PrefStore(context).getInt("pref_widget_update_freq", 30);
      // getClass() points the alarm at the concrete subclass, so each widget kind gets its own
      // PendingIntent and schedule.
      Intent refresh = new Intent(context, getClass());
      refresh.setAction("WLD_WIDGET_UPDATE");
      PendingIntent pending = PendingIntent.getBroadcast(context, 0, refresh,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
      // For example, 20 minutes gives 1200000 ms; the long literal keeps the product in long
      // arithmetic. ELAPSED_REALTIME does not wake the device, so a refresh due during sleep waits
      // until the device wakes.
      long interval = minutes * 60000L;
      // Setting the same PendingIntent again replaces the earlier schedule.
      ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(
            AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, pending);
      context.startService(new Intent(context, serviceClass()));
   }
}
