/*
 * Starting the service runs a MediumWidgetTask, which fills the colour, stroke and size fields
 * below in the background and stops the service once the widget update is posted.
 */
package com.bralelix.wakelockdetector.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MediumWidgetService extends Service {

    int baseColor;
    int arcColor;
    float baseStrokeWidth;
    float arcStrokeWidth;
    float iconSize;

    public MediumWidgetService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        MediumWidgetTask task = new MediumWidgetTask(this, this);
        task.execute();
    }
}
