/*
 * Thin wrapper over the default SharedPreferences, so every screen, listener and widget shares one
 * store keyed by strings such as "prefs_current_theme". Reads return the given default when a key
 * has not been set.
 */
package com.bralelix.wakelockdetector.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Typed access to the app's default shared preferences.
 */
public final class PrefStore {
   private final SharedPreferences preferences;

   public PrefStore(Context context) {
      this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
   }

   public final String getString(String key, String defValue) {
      return preferences.getString(key, defValue);
   }

   public final void putString(String key, String value) {
      // Each put makes its own edit and calls apply(): memory is updated at once, and the disk
      // write happens in the background.
      preferences.edit().putString(key, value).apply();
   }

   public final int getInt(String key, int defValue) {
      return preferences.getInt(key, defValue);
   }

   public final void putInt(String key, int value) {
      preferences.edit().putInt(key, value).apply();
   }

   public final boolean getBoolean(String key, boolean defValue) {
      return preferences.getBoolean(key, defValue);
   }

   public final void putBoolean(String key, boolean value) {
      preferences.edit().putBoolean(key, value).apply();
   }
}
