/*
 * Runs after the user confirms the remove-system-app action. It rechecks root and refuses when
 * root is missing or the app is not a system app. Otherwise it starts RemoveSystemAppTask, so the
 * uninstall runs off the UI thread.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.Context;
import android.widget.Toast;

import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.stats.SystemAppInstaller;

final class RemoveSystemAppAction implements Runnable {
   final RemoveSystemAppClickListener listener;

   RemoveSystemAppAction(RemoveSystemAppClickListener removeSystemAppClickListener) {
      this.listener = removeSystemAppClickListener;
   }

   @Override
   public final void run() {
      Context context = this.listener.activity.getApplicationContext();
      // hasRootAccess is read only after checkRoot has been given the same settings object.
      AppUtils.checkRoot(this.listener.activity.settings);
      if (!this.listener.activity.settings.hasRootAccess) {
         Toast.makeText(context, "This action requires ROOT permission!", Toast.LENGTH_LONG).show();
      } else if (!SystemAppInstaller.isSystemApp(context)) {
         Toast.makeText(context, "It is not a system app", Toast.LENGTH_LONG).show();
      } else {
         new RemoveSystemAppTask(this, context).execute();
      }
   }
}
