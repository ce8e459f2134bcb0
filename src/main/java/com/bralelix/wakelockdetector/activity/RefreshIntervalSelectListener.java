/*
 * Saves the interval tagged on the tapped dialog entry to prefs, updates the activity's cached
 * value and closes the dialog that the activity stored.
 */
package com.bralelix.wakelockdetector.activity;

import android.view.View;

final class RefreshIntervalSelectListener implements View.OnClickListener
{
    final SettingsWidgetActivity activity;

    RefreshIntervalSelectListener(SettingsWidgetActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // The tag's toString must be an integer, as set by RefreshIntervalDialogListener; any
        // other text makes valueOf throw NumberFormatException.
        int interval = Integer.valueOf(v.getTag().toString());
        activity.prefs.putInt("pref_widget_update_freq", interval);
        // Read back from prefs, so the field always matches what was stored.
        activity.refreshInterval = activity.prefs.getInt("pref_widget_update_freq", 30);
        activity.intervalDialog.cancel();
    }
}
