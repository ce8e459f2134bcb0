/*
 * Keeps a reference to the MainActivity for a com.google.android.a.a.a callback; the byte argument
 * of the package constructor is ignored and only delegates to the private one.
 */
package com.bralelix.wakelockdetector.activity;

final class BillingServiceCallback implements com.google.android.a.a.a {
   final MainActivity activity;

   private BillingServiceCallback(MainActivity mainActivity) {
      this.activity = mainActivity;
   }

   BillingServiceCallback(MainActivity mainActivity, byte b) {
      this(mainActivity);
   }
}
