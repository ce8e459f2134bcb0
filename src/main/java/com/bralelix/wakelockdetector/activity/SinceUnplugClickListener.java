/*
 * Lets a tap on the since-unplug row flip its checkbox, which fires SinceUnplugCheckListener to
 * save the choice and update the widgets.
 */
package com.bralelix.wakelockdetector.activity;

import android.view.View;

final class SinceUnplugClickListener implements View.OnClickListener
{
    final SettingActivity activity;

    SinceUnplugClickListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.sinceUnplugCheckBox.setChecked(!activity.sinceUnplugCheckBox.isChecked());
    }
}
