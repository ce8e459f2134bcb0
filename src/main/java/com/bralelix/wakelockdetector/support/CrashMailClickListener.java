/*
 * Sends the collected crash report by e-mail when the crash dialog's button is pressed, then ends
 * the process. The body is two blank lines, the owner's report, two more blank lines, and then
 * each line of MainActivity.recentLog on its own line.
 */
package com.bralelix.wakelockdetector.support;

import android.content.DialogInterface;
import android.content.Intent;

import com.bralelix.wakelockdetector.activity.MainActivity;

import java.util.Iterator;

final class CrashMailClickListener implements DialogInterface.OnClickListener {
   final CrashDialogThread owner;

   CrashMailClickListener(CrashDialogThread dialogThread) {
      this.owner = dialogThread;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int option) {
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      StringBuilder body = new StringBuilder("");
      body.append('\n');
      body.append('\n');
      body.append(this.owner.report);
      body.append('\n');
      body.append('\n');
      Iterator<String> logLinesIterator = MainActivity.recentLog.iterator();

      while(logLinesIterator.hasNext()) {
         String logLine = logLinesIterator.next();
         body.append("\n" + logLine);
      }

      // The message/rfc822 type limits the chooser to e-mail apps.
      sendIntent.setType("message/rfc822");
      sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"crash-reports@developer.example"});
      sendIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Wakelock detector App crashed!!");
      // Uses the static context saved by CrashReportHandler, since this listener holds no context
      // of its own.
      CrashReportHandler.appContext.startActivity(sendIntent);
      // The process exits right after the intent is handed off, so no app code runs after the
      // crash is reported.
      System.exit(0);
   }
}
