/*
 * Base screen that reads the saved theme in onCreate and picks the matching style, background
 * colour and text colour. It checks the setting again in onResume and rebuilds the screen when it
 * has changed. Subclasses call super.onCreate first and then set their layout. ThemeHelper
 * afterwards paints that layout with the stored colours by walking its view tree.
 */
package com.bralelix.wakelockdetector.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.support.PrefStore;

/**
 * Parent of every screen: preferences, and the theme saved in "prefs_current_theme" (0 light,
 * 1 dark) applied before the screen is built.
 */
public class BaseActivity extends AppCompatActivity {
   PrefStore prefs;
   int themeMode;
   int backgroundColor;
   int textColor;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      prefs = new PrefStore(this);
      themeMode = prefs.getInt("prefs_current_theme", 0);
      // setTheme has to run before super.onCreate and before any view is inflated, or the chosen
      // style is not used.
      setTheme(themeMode == 1 ? R.style.AppTheme_Dark : R.style.AppTheme);
      backgroundColor = getResources().getColor(themeMode == 1 ? R.color.dark_background
            : R.color.light_background);
      textColor = getResources().getColor(themeMode == 1 ? R.color.dark_text : R.color.light_text);
      super.onCreate(savedInstanceState);
   }

   @Override
   protected void onResume() {
      super.onResume();
      // A theme chosen meanwhile on another screen is applied on the way back.
      if (prefs.getInt("prefs_current_theme", 0) != themeMode) {
         refreshTheme();
      }
   }

   final void showMessage(int resId) {
      Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
   }

   final void styleText(Dialog dialog, int viewId) {
      ((TextView) dialog.findViewById(viewId)).setTextColor(textColor);
   }

   /**
    * Builds the screen again, so a theme changed meanwhile takes effect.
    */
   final void refreshTheme() {
      // recreate runs onCreate again, which reads the stored theme afresh, so themeMode and both
      // colours follow the new setting.
      recreate();
   }

   final ThemeHelper themeHelper() {
      return new ThemeHelper();
   }

   /**
    * Gives the screen's content the theme's background and text colours.
    */
   final class ThemeHelper {
      void apply() {
         View content = findViewById(android.R.id.content);
         content.setBackgroundColor(backgroundColor);
         colorText(content);
      }

      private void colorText(View view) {
         // Buttons and other TextView subclasses are recoloured as well. Views that are neither a
         // TextView nor a ViewGroup keep their colours.
         if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
         } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
               colorText(group.getChildAt(i));
            }
         }
      }
   }
}
