/*
 * Drawer toggle bound to the main screen's DrawerLayout. It adds no behaviour of its own beyond
 * ActionBarDrawerToggle.
 */
package com.bralelix.wakelockdetector.activity;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;

import com.bralelix.wakelockdetector.full.R;

/**
 * Opens and closes the main screen's drawer from the action bar's home button.
 */
final class NavigationDrawerToggle extends ActionBarDrawerToggle {
   final MainActivity activity;

   NavigationDrawerToggle(MainActivity mainActivity, Activity host, DrawerLayout drawerLayout) {
      // The two strings are the accessibility descriptions announced when the drawer opens and
      // closes.
      super(host, drawerLayout, R.string.drawer_open, R.string.drawer_close);
      this.activity = mainActivity;
   }
}
