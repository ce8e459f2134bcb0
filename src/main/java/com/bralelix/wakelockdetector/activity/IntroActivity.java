/*
 * Splash screen that inflates its layout and hands the wait to a separate thread, so onCreate
 * returns and the splash can draw. finishIntro then opens MainActivity and ends this screen.
 */
package com.bralelix.wakelockdetector.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bralelix.wakelockdetector.full.R;

/**
 * The launcher: shows the splash for delay ms, then opens the main screen and finishes, so back
 * does not return here.
 */
public class IntroActivity extends BaseActivity {
   long delay = 1500;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.intro);
      new Thread(new IntroDelayRunnable(this)).start();
   }

   static void finishIntro(IntroActivity activity) {
      activity.startActivity(new Intent(activity, MainActivity.class));
      activity.finish();
   }
}
