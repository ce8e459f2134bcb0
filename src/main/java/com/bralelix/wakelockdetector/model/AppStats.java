package com.bralelix.wakelockdetector.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Per-app stats
 */
public final class AppStats {

  public int appId;
  public String packageName;
  public String appName;
  public Drawable icon;
  public ArrayList<TimerRecord> wakelocks;
  public long totalTime;
  /**
   * parseStats sums totalTime and totalCount over the wakelocks; it never sets count.
   */
  public int totalCount, count;
  public boolean hidden;
}
