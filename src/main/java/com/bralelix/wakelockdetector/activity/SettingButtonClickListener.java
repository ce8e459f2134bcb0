/*
 * Dispatches taps from the settings screen's buttons by view id. Theme opens a dialog of dark and
 * light buttons, rate opens the store page, and FAQ and more-feature start their activities. About
 * opens a dialog with the version and an email button. Both dialogs use the activity's background
 * color, and the theme dialog is stored on the activity so ThemeSelectListener can dismiss it. An
 * id that matches no case does nothing.
 */
package com.bralelix.wakelockdetector.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.full.R;

final class SettingButtonClickListener implements View.OnClickListener
{
    final SettingActivity activity;

    SettingButtonClickListener(SettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.selectThemeButton:
                // Kept on the activity because ThemeSelectListener dismisses it through
                // activity.themeDialog after a choice is made.
                activity.themeDialog = new Dialog(activity);
                activity.themeDialog.setTitle(activity.getResources().getString(R.string.st_change_theme));

                View themeSelectView = LayoutInflater.from(activity.getApplicationContext())
                        .inflate(R.layout.select_theme, null);
                themeSelectView.setBackgroundColor(activity.backgroundColor);
                activity.themeDialog.setContentView(themeSelectView);

                Button btnDark = (Button) activity.themeDialog.findViewById(R.id.btnThemeDark);
                // Both theme buttons share the activity's themeClickListener, which reads the view
                // id to tell dark from light.
                btnDark.setOnClickListener(activity.themeClickListener);
                // Both theme buttons use white text when the activity's themeMode is nonzero and
                // black otherwise.
                int buttonColor = (activity.themeMode != 0) ? Color.WHITE : Color.BLACK;
                btnDark.setTextColor(buttonColor);

                Button btnLight = (Button) activity.themeDialog.findViewById(R.id.btnThemeLight);
                btnLight.setTextColor(buttonColor);
                btnLight.setOnClickListener(activity.themeClickListener);

                // The highlight comes from the stored preference, not from activity.themeMode.
                // Nonzero marks Dark and 0 marks Light, matching the 1 and 0 that
                // ThemeSelectListener writes.
                int selectedTheme = activity.prefs.getInt("prefs_current_theme", 0);
                btnDark.setSelected(selectedTheme != 0);
                btnLight.setSelected(selectedTheme == 0);

                activity.themeDialog.setCancelable(true);
                activity.themeDialog.show();
                break;
            case R.id.rateButton:
                // Passes this app's own package name, so the store page that opens is this app's
                // page.
                AppUtils.openStorePage(activity, activity.getApplicationContext().getPackageName());
                break;
            case R.id.faqButton:
                Intent faqIntent = new Intent(activity, FaqActivity.class);
                activity.startActivity(faqIntent);
                break;
            case R.id.aboutButton:
                // Unlike the theme dialog, the about dialog stays local, since no other code needs
                // to close it.
                final Dialog dialog = new Dialog(activity);
                dialog.setTitle(activity.getResources().getString(R.string.about_us));

                View aboutPopupView = LayoutInflater.from(activity.getApplicationContext())
                        .inflate(R.layout.dialog_about, null);
                aboutPopupView.setBackgroundColor(activity.backgroundColor);

                dialog.setContentView(aboutPopupView);
                TextView version = (TextView) dialog.findViewById(R.id.aboutVersionTextView);
                // versionName is filled in SettingActivity.onCreate and is empty if the package
                // lookup failed there.
                version.setText(activity.versionName);
                version.setTextColor(activity.textColor);

                activity.styleText(dialog, R.id.aboutHeaderTextView);
                activity.styleText(dialog, R.id.aboutReviewTextView);
                activity.styleText(dialog, R.id.aboutCopyTextView);

                View emailButton = dialog.findViewById(R.id.emailButton);
                // EmailClickListener receives this listener, not the activity. It reaches the
                // activity through this listener's activity field to read strings and start the
                // send intent.
                emailButton.setOnClickListener(new EmailClickListener(this));
                dialog.setCancelable(true);
                dialog.show();
                break;
            case R.id.moreFeatureButton:
                Intent purchaseIntent = new Intent(activity, PurchaseFeatureActivity.class);
                activity.startActivity(purchaseIntent);
                break;
        }
    }
}
