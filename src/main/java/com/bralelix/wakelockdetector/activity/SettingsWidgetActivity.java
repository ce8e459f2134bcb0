/*
 * Widget settings screen. It loads the refresh interval and the refresh-on-touch flag from prefs,
 * lets the refresh button open the interval dialog, and lets a tap on the label toggle the
 * checkbox. refreshInterval and intervalDialog are shared with the dialog and select listeners,
 * which read, update and close them.
 */
package com.bralelix.wakelockdetector.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bralelix.wakelockdetector.full.R;

public class SettingsWidgetActivity extends BaseActivity {
    int refreshInterval;
    Dialog intervalDialog;

    View.OnClickListener intervalClickListener = new RefreshIntervalSelectListener(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_widgets);

        // 30 is the default when nothing is stored. RefreshIntervalSelectListener reads the pref
        // back with the same default.
        refreshInterval = prefs.getInt("pref_widget_update_freq", 30);
        ((Button) findViewById(R.id.btn_refresh)).setOnClickListener(new RefreshIntervalDialogListener(this));

        CheckBox chkRefreshOnTouch = (CheckBox) findViewById(R.id.chkRefreshOnTouch);
        boolean isRefreshOnTouch = prefs.getBoolean("pref_widget_update_ontouch", false);
        chkRefreshOnTouch.setChecked(isRefreshOnTouch);
        // Attached after setChecked, so restoring the stored flag does not fire the listener.
        chkRefreshOnTouch.setOnCheckedChangeListener(new RefreshOnTouchCheckListener(this));

        TextView refreshOnTouchLabel = (TextView) findViewById(R.id.txtRefreshOnTouch);
        refreshOnTouchLabel.setOnClickListener(new ToggleCheckBoxClickListener(this, chkRefreshOnTouch));
    }
}
