/*
 * Builds a plain-text send intent for the about dialog's email button. It fills the recipient,
 * subject and body from string resources, reaching the settings activity through the listener it
 * was built with.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.Intent;
import android.view.View;

import com.bralelix.wakelockdetector.full.R;

final class EmailClickListener implements View.OnClickListener
{
    final SettingButtonClickListener listener;

    EmailClickListener(SettingButtonClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String company_email_address = listener.activity.getResources().getString(R.string.email_company_address);
        // EXTRA_EMAIL takes an array of addresses, so the single address from resources is wrapped
        // in a one-element array.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{company_email_address});
        intent.putExtra(Intent.EXTRA_SUBJECT, listener.activity.getResources().getString(R.string.email_title));

        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_TEXT, listener.activity.getResources().getString(R.string.email_body));
        listener.activity.startActivity(intent);
    }
}
