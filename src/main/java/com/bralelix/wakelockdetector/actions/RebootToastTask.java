/*
 * Shows the result of a system-app install as a toast: on success a long reboot prompt, otherwise
 * a short toast with the install log's text.
 */
package com.bralelix.wakelockdetector.actions;

import android.content.Context;
import android.widget.Toast;

import com.bralelix.wakelockdetector.stats.InstallLog;
import com.bralelix.wakelockdetector.full.R;

final class RebootToastTask implements Runnable {

  final InstallLog installLog;
  final Context context;

  RebootToastTask(InstallLog log, Context ctx) {

    installLog = log;
    context = ctx;
  }

  /**
   * Must run on the main thread, so AppUtils posts it through a main-looper Handler.
   */
  @Override
  public void run() {

    ((installLog.isSuccess()) ? Toast.makeText(context, R.string.msg_now_reboot, Toast.LENGTH_LONG)
        : Toast.makeText(context, installLog.toString(), Toast.LENGTH_SHORT)).show();
  }
}
