/*
 * Flips the checkbox it was built with on each tap, so a tap on the box's label fires the box's
 * own change listener just as a direct tap would.
 */
package com.bralelix.wakelockdetector.activity;

import android.view.View;
import android.widget.CheckBox;

final class ToggleCheckBoxClickListener implements View.OnClickListener
{
    final SettingsWidgetActivity activity;
    final CheckBox box;

    ToggleCheckBoxClickListener(SettingsWidgetActivity activity, CheckBox box)
    {
        this.activity = activity;
        this.box = box;
    }

    @Override
    public final void onClick(View v)
    {
        box.setChecked(!box.isChecked());
    }
}
