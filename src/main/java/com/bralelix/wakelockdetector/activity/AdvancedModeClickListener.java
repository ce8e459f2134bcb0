/*
 * Lets a tap anywhere on the advanced-mode row flip the checkbox, so the checkbox's own change
 * listener runs just as it would for a direct tap on the box.
 */
package com.bralelix.wakelockdetector.activity;

import android.view.View;

final class AdvancedModeClickListener implements View.OnClickListener
{
    final SettingActivity activity;

    AdvancedModeClickListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.advancedModeCheckBox.setChecked(!activity.advancedModeCheckBox.isChecked());
    }
}
