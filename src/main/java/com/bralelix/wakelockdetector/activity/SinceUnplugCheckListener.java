/*
 * Saves the statistics since-type whenever the since-unplug box changes. It then sends
 * WLD_WIDGET_UPDATE broadcasts to the small and medium widget providers so both pick up the new
 * setting.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.Intent;
import android.widget.CompoundButton;

import com.bralelix.wakelockdetector.stats.BatteryStatsProxy;
import com.bralelix.wakelockdetector.widget.MediumWidgetProvider;
import com.bralelix.wakelockdetector.widget.SmallWidgetProvider;

final class SinceUnplugCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final SettingActivity activity;

    SinceUnplugCheckListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Checked stores modeUnplugged and unchecked stores modeAll. SettingActivity compares
        // against the same values when it restores the box.
        activity.prefs.putInt("pref_last_stats_since_type",
                isChecked ? BatteryStatsProxy.modeUnplugged : BatteryStatsProxy.modeAll);

        // Each intent names one provider class, so each broadcast reaches only that provider; one
        // broadcast is sent per widget size.
        Intent intent = new Intent(activity, SmallWidgetProvider.class);
        intent.setAction("WLD_WIDGET_UPDATE");
        activity.sendBroadcast(intent);

        intent = new Intent(activity, MediumWidgetProvider.class);
        intent.setAction("WLD_WIDGET_UPDATE");
        activity.sendBroadcast(intent);
    }
}
