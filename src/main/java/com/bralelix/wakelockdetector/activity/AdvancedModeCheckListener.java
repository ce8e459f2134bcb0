/*
 * Switch listener on the settings screen that writes the advanced-mode flag through the activity's
 * PrefStore each time the switch flips; nothing else on this screen reacts to it.
 */
package com.bralelix.wakelockdetector.activity;

import android.widget.CompoundButton;

/**
 * Saves advanced mode; the main screen reads it on its next start.
 */
final class AdvancedModeCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final SettingActivity activity;

    AdvancedModeCheckListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        activity.prefs.putBoolean("prefs_advanced_mode", isChecked);
    }
}
