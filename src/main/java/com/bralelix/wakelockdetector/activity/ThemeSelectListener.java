/*
 * Handles the theme dialog's two buttons. Dark stores 1 and light stores 0 under the current-theme
 * pref; then the dialog is closed and the activity's refreshTheme is called.
 */
package com.bralelix.wakelockdetector.activity;

import android.view.View;

import com.bralelix.wakelockdetector.full.R;

final class ThemeSelectListener implements View.OnClickListener
{
    final SettingActivity activity;

    ThemeSelectListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // An id that matches neither case writes nothing, but the dialog is still closed and the
        // theme still refreshed.
        int themeMode = 0;
        switch (view.getId())
        {
            case R.id.btnThemeDark:
                themeMode = 1;
                activity.prefs.putInt("prefs_current_theme", themeMode);
                break;
            case R.id.btnThemeLight:
                themeMode = 0;
                activity.prefs.putInt("prefs_current_theme", themeMode);
                break;
        }

        if (activity.themeDialog != null)
        {
            activity.themeDialog.dismiss();
        }

        activity.refreshTheme();
    }
}
