/*
 * Builds a plain-text ACTION_SEND intent that carries the app name as subject and the share text
 * as body, and shows it through a chooser titled with the share menu label.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.Intent;
import android.view.View;

import com.bralelix.wakelockdetector.full.R;

final class ShareClickListener implements View.OnClickListener {
   final MainActivity activity;

   ShareClickListener(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   @Override
   public final void onClick(View view) {
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_SUBJECT, this.activity.getString(R.string.app_name));
      intent.putExtra(Intent.EXTRA_TEXT, this.activity.getString(R.string.st_share_content));
      intent.setType("text/plain");
      // Wrapping the intent in createChooser makes the system show the app picker every time
      // instead of going straight to a default handler.
      this.activity.startActivity(Intent.createChooser(intent, this.activity.getString(R.string.menu_share)));
   }
}
