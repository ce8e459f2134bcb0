/*
 * Opens the system development settings from the tutorial's USB button. If starting that screen
 * throws, for example when no activity handles the intent, the exception message is shown in a
 * long toast. The screen is started through the adapter's activity, and the toast uses the
 * adapter's context.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

final class UsbSettingsClickListener implements View.OnClickListener
{
    final TutorialPagerAdapter adapter;

    UsbSettingsClickListener(TutorialPagerAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v)
    {
        try
        {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
            adapter.activity.startActivity(intent);
        }
        catch (Exception e)
        {
            Toast.makeText(adapter.context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
