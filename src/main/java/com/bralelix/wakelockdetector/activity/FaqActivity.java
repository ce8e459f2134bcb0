/*
 * Static FAQ screen; BaseActivity.onCreate has already applied the theme before the layout is
 * inflated here.
 */
package com.bralelix.wakelockdetector.activity;

import android.os.Bundle;

import com.bralelix.wakelockdetector.full.R;

/**
 * Shows the FAQ text.
 */
public class FaqActivity extends BaseActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.faq);
   }
}
