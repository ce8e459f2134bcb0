/*
 * Thread that builds and shows the crash dialog from the report text gathered by
 * CrashReportHandler. It then keeps a message loop running so the dialog stays responsive.
 */
package com.bralelix.wakelockdetector.support;

import android.app.AlertDialog;
import android.os.Looper;

/**
 * Shows the crash report in a dialog on a thread of its own, since the crashed thread can no
 * longer run the UI. Its send button mails the report.
 */
final class CrashDialogThread extends Thread {
   final CrashReportHandler handler;
   final AlertDialog.Builder builder;
   final StringBuilder report;

   CrashDialogThread(CrashReportHandler handler, AlertDialog.Builder builder, StringBuilder report) {
      this.handler = handler;
      this.builder = builder;
      this.report = report;
   }

   @Override
   public final void run() {
      // prepare must come before the dialog is created, because a dialog needs a Looper on the
      // thread that builds it.
      Looper.prepare();
      builder.setTitle("Wakelock detector crashed");
      builder.setMessage(report.toString());
      // The back button does not dismiss the dialog.
      builder.setCancelable(false);
      builder.setPositiveButton("Send report", new CrashMailClickListener(this));
      builder.create().show();
      // loop blocks this thread for as long as the dialog is up, dispatching its events.
      Looper.loop();
   }
}
