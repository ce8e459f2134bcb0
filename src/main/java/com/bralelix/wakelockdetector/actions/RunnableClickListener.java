/*
 * Wraps a Runnable as a dialog click listener that runs it only for the positive button; all other
 * buttons do nothing.
 */
package com.bralelix.wakelockdetector.actions;

import android.content.DialogInterface;

final class RunnableClickListener implements DialogInterface.OnClickListener {

  final Runnable action;

  RunnableClickListener(Runnable action) {

    this.action = action;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

    switch (which) {
    case DialogInterface.BUTTON_POSITIVE:
      action.run();
      break;
    default:
    }
  }
}
