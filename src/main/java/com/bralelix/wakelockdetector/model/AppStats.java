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
   * parseStats sums totalTime and totalCount over the wakelocks; it never sets pid, the id of a
   * running process named like the package (0 for none).
   */
  public int totalCount, pid;
  /** Whether the total time grew by a second or more since the previous load. */
  public boolean recentlyActive;
}
