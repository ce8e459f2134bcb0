/*
 * Catches uncaught exceptions and turns each into a text report covering time, locale, package
 * version, build details, internal storage sizes and the full stack trace. The report is logged
 * and then handed, with an AlertDialog.Builder, to CrashDialogThread. CrashMailClickListener later
 * reads that report and the static appContext saved here. The whole body sits inside a catch-all,
 * so a failure while reporting is only logged and never thrown from the handler.
 */
package com.bralelix.wakelockdetector.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Locale;

public class CrashReportHandler implements Thread.UncaughtExceptionHandler {
   private Context context = null;
   /**
    * Static so that CrashMailClickListener can start the mail activity; each new handler
    * overwrites it.
    */
   static Context appContext;

   public CrashReportHandler(Context context) {
      this.context = context;
      appContext = context;
   }

   @Override
   public void uncaughtException(Thread thread, Throwable exception) {
      try {
         StringBuilder report = new StringBuilder();
         Date currentDate = new Date();
         report.append("Error Report collected on : ");
         report.append(currentDate.toString());
         report.append('\n');
         report.append('\n');
         report.append("Informations :\n");
         report.append("Locale: ");
         report.append(Locale.getDefault());
         report.append('\n');
         // If the package lookup fails, the report is still produced, with a line naming the
         // package in place of the version data.
         try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            report.append("Version: ");
            report.append(packageInfo.versionName);
            report.append('\n');
            report.append("Package: ");
            report.append(packageInfo.packageName);
            report.append('\n');
         } catch (Exception e) {
            Log.e("CustomExceptionHandler", "Error", e);
            report.append("Could not get Version information for ");
            report.append(context.getPackageName());
            report.append('\n');
         }
         report.append("Phone Model: ");
         report.append(Build.MODEL);
         report.append('\n');
         report.append("Android Version: ");
         report.append(Build.VERSION.RELEASE);
         report.append('\n');
         report.append("Board: ");
         report.append(Build.BOARD);
         report.append('\n');
         report.append("Brand: ");
         report.append(Build.BRAND);
         report.append('\n');
         report.append("Device: ");
         report.append(Build.DEVICE);
         report.append('\n');
         report.append("Host: ");
         report.append(Build.HOST);
         report.append('\n');
         report.append("ID: ");
         report.append(Build.ID);
         report.append('\n');
         report.append("Model: ");
         report.append(Build.MODEL);
         report.append('\n');
         report.append("Product: ");
         report.append(Build.PRODUCT);
         report.append('\n');
         report.append("Type: ");
         report.append(Build.TYPE);
         report.append('\n');
         // Sizes are for the data partition and are given in bytes.
         File path = Environment.getDataDirectory();
         StatFs stat = new StatFs(path.getPath());
         report.append("Total Internal memory: ");
         // Widening to long before multiplying avoids int overflow: 2,000,000 blocks of 4096 bytes
         // make 8,192,000,000, beyond the int maximum of about 2.1 billion.
         report.append(((long) stat.getBlockCount() * stat.getBlockSize()));
         report.append('\n');
         report.append("Available Internal memory: ");
         report.append(((long) stat.getAvailableBlocks() * stat.getBlockSize()));
         report.append('\n');
         report.append('\n');
         report.append('\n');
         report.append("Stack:\n");
         // Printing into a StringWriter captures the trace, causes included, as text for the
         // report.
         final Writer result = new StringWriter();
         final PrintWriter printWriter = new PrintWriter(result);
         exception.printStackTrace(printWriter);
         report.append(result.toString());
         printWriter.close();
         report.append('\n');
         report.append("**** End of current Report ***");
         Log.e(CrashReportHandler.class.getName(), "Error while sendErrorMail" + report);
         // The builder is created here with the handler's context; building and showing the dialog
         // is left to CrashDialogThread.
         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         new CrashDialogThread(this, builder, report).start();
      } catch (Throwable error) {
         Log.e(CrashReportHandler.class.getName(), "Error while sending error e-mail", error);
      }
   }
}
