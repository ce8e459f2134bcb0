/*
 * Settings switch handler that stores the refresh-on-touch flag. It then sends "WLD_WIDGET_UPDATE"
 * to each of the three widget providers, whose onReceive restarts that widget's service.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.Intent;
import android.widget.CompoundButton;

import com.bralelix.wakelockdetector.widget.MediumWidgetProvider;
import com.bralelix.wakelockdetector.widget.PieWidgetProvider;
import com.bralelix.wakelockdetector.widget.SmallWidgetProvider;

/**
 * Saves refresh-on-touch and asks the widgets to redraw, so their touch action follows it.
 */
final class RefreshOnTouchCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final SettingsWidgetActivity activity;

    RefreshOnTouchCheckListener(SettingsWidgetActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Stored before the broadcasts go out. apply() updates the in-memory preferences at once,
        // so a redraw the broadcasts cause reads the new value.
        activity.prefs.putBoolean("pref_widget_update_ontouch", isChecked);

        for (Class<?> provider : new Class<?>[] { SmallWidgetProvider.class, MediumWidgetProvider.class, PieWidgetProvider.class })
        {
            // An explicit intent per provider class, so each broadcast reaches only that provider.
            Intent intent = new Intent(activity, provider);
            intent.setAction("WLD_WIDGET_UPDATE");
            activity.sendBroadcast(intent);
        }
    }
}
