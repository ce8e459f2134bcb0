/*
 * Widget service for the small widget. Every start, including repeated ones, creates and runs a
 * new WidgetUpdateTask, and onBind returns null so binding is refused.
 */
package com.bralelix.wakelockdetector.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started, never bound; each start redraws the widget through WidgetUpdateTask.
 */
public class SmallWidgetService extends Service {

    public SmallWidgetService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        WidgetUpdateTask task = new WidgetUpdateTask(this, this);
        task.execute();
    }
}
