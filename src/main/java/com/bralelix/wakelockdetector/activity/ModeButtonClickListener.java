/*
 * Handles taps on the mode buttons. The tapped view's id picks a WakelockMode, which is saved to
 * prefs by name and set on the main activity's settings. The mode dialog is then closed and the
 * activity reloaded.
 */
package com.bralelix.wakelockdetector.activity;

import android.view.View;

import com.bralelix.wakelockdetector.actions.WakelockMode;
import com.bralelix.wakelockdetector.full.R;

final class ModeButtonClickListener implements View.OnClickListener
{
    final MainActivity activity;

    ModeButtonClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // An id that matches no case keeps AUTO, so the code below always has a mode to store.
        WakelockMode mode = WakelockMode.AUTO;
        switch (view.getId())
        {
            case R.id.btnModeAuto:
                mode = WakelockMode.AUTO;
                break;
            case R.id.btnModeRoot:
                mode = WakelockMode.ROOT;
                break;
            case R.id.btnModeSystem:
                mode = WakelockMode.SYSTEM;
                break;
            case R.id.btnModePrivilege:
                mode = WakelockMode.PRIVILEGE;
                break;
            case R.id.btnModeTCP:
                mode = WakelockMode.ADB_TCP;
                break;
        }

        // Stores the enum constant's name, for example "ADB_TCP" for the TCP button, so renaming a
        // constant changes the stored value.
        activity.prefs.putString("pref_wakelock_mode", mode.name());
        activity.settings.wakelockMode = mode;

        // The null check lets this run when no mode dialog has been stored on the activity.
        if (activity.modeDialog != null)
        {
            activity.modeDialog.dismiss();
        }

        activity.reload();
    }
}
