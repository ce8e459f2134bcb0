/*
 * Removes the app's system-app install on a background thread and reports the outcome with a
 * toast. doInBackground reduces the InstallLog to null on success or to its text on failure.
 * onPostExecute then uses that single string to choose between a reboot prompt and the error.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.stats.InstallLog;
import com.bralelix.wakelockdetector.stats.SystemAppInstaller;

final class RemoveSystemAppTask extends AsyncTask<Void, Void, String> {
   final RemoveSystemAppAction action;
   final Context context;

   RemoveSystemAppTask(RemoveSystemAppAction removeSystemAppAction, Context context) {
      super();
      this.action = removeSystemAppAction;
      this.context = context;
   }

   @Override
   protected final String doInBackground(Void... parameters) {
      InstallLog installLog = SystemAppInstaller.uninstallSystemApp(this.context);
      if (installLog.isSuccess()) {
         return null;
      }
      return installLog.toString();
   }

   @Override
   protected final void onPostExecute(String errorMessage) {
      super.onPostExecute(errorMessage);
      // A null result means success and gets the long reboot message; any other string is the log
      // text, shown briefly.
      Toast toast = (errorMessage == null ? 
            Toast.makeText(this.context, R.string.msg_now_reboot, Toast.LENGTH_LONG) :
            Toast.makeText(this.context, errorMessage, Toast.LENGTH_SHORT));
      toast.show();
   }
}
