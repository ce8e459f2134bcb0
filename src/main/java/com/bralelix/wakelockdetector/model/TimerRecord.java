/*
 * Immutable value for one wakelock. WakelockAdapter builds sub-items from it, and
 * SubEntryComparator sorts it by time.
 */
package com.bralelix.wakelockdetector.model;

/**
 * One wakelock of an app: its tag, total time in ms and count.
 */
public final class TimerRecord {

  public final String name;
  public final long time;
  public final int count;

  public TimerRecord(String name, long time, int count) {
    this.name = name;
    this.time = time;
    this.count = count;
  }
}
