/*
 * Opens the widget refresh-interval dialog when the refresh button is tapped. It inflates the list
 * layout, highlights the entry that matches the activity's current interval, and tags each of the
 * three entries with its value. Every entry gets the activity's shared
 * RefreshIntervalSelectListener, which saves the choice and closes the dialog.
 */
package com.bralelix.wakelockdetector.activity;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.bralelix.wakelockdetector.full.R;

final class RefreshIntervalDialogListener implements View.OnClickListener
{
    final SettingsWidgetActivity activity;

    RefreshIntervalDialogListener(SettingsWidgetActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // The dialog is kept on the activity rather than in a local, because
        // RefreshIntervalSelectListener cancels it through this field.
        activity.intervalDialog = new Dialog(activity);
        activity.intervalDialog.setTitle(activity.getResources().getString(R.string.window_title));

        View rateView = LayoutInflater.from(activity.getApplicationContext())
                .inflate(R.layout.list_popup_widget_refresh, null);
        // The inflated view takes the activity's background color, so the dialog matches the
        // current theme.
        rateView.setBackgroundColor(activity.backgroundColor);
        activity.intervalDialog.setContentView(rateView);

        // Only 10, 20 and 30 get a highlight. Any other stored interval opens the dialog with no
        // entry selected.
        switch (activity.refreshInterval)
        {
            case 10:
                activity.intervalDialog.findViewById(R.id.txt_10).setSelected(true);
                break;
            case 20:
                activity.intervalDialog.findViewById(R.id.txt_20).setSelected(true);
                break;
            case 30:
                activity.intervalDialog.findViewById(R.id.txt_30).setSelected(true);
                break;
        }

        // Each tag holds the number that RefreshIntervalSelectListener parses back through
        // toString. For example, tapping txt_20 yields 20, which is then saved as the new
        // interval.
        activity.intervalDialog.findViewById(R.id.txt_10).setTag(10);
        activity.intervalDialog.findViewById(R.id.txt_10).setOnClickListener(activity.intervalClickListener);

        activity.intervalDialog.findViewById(R.id.txt_20).setTag(20);
        activity.intervalDialog.findViewById(R.id.txt_20).setOnClickListener(activity.intervalClickListener);

        activity.intervalDialog.findViewById(R.id.txt_30).setTag(30);
        activity.intervalDialog.findViewById(R.id.txt_30).setOnClickListener(activity.intervalClickListener);

        activity.intervalDialog.setCancelable(true);
        activity.intervalDialog.show();
    }
}
