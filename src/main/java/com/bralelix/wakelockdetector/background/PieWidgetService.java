/*
 * Widget service for the pie widget. Each start builds a fresh PieWidgetTask with this service as
 * its context and runs it, and onBind returns null so binding is refused.
 */
package com.bralelix.wakelockdetector.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started, never bound; each start redraws the widget through PieWidgetTask.
 */
public class PieWidgetService extends Service {

    public PieWidgetService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        PieWidgetTask task = new PieWidgetTask(this, this);
        task.execute();
    }
}
