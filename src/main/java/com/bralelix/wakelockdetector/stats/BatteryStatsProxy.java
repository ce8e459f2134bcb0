/*
 * Reads battery statistics from hidden Android internals through reflection. load fetches a
 * marshalled snapshot from the battery stats system service and rebuilds a BatteryStatsImpl object
 * from it; every later query runs against that object. refresh fills the shared BatteryTotals with
 * realtime, uptime and screen-on figures and stores realtimeUs, which the wakelock collector
 * passes to its timers. reset runs refresh and then caches the uid SparseArray that the uid and
 * package collectors iterate, so calls go load, then reset, then the getters. Reflection failures
 * become zeros, false, null, or empty or partial maps; only the scalar helpers rethrow
 * IllegalArgumentException.
 */
package com.bralelix.wakelockdetector.stats;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.activity.MainActivity;
import com.bralelix.wakelockdetector.model.AppStats;
import com.bralelix.wakelockdetector.model.TimerRecord;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BatteryStatsProxy implements StatsSource {
    /**
     * modeAll and modeUnplugged are period codes set in the static block. collectKernelWakelocks
     * compares statsSince with modeAll, and the widget uses modeAll as the default stored period.
     */
    public static final int modeAll;
    public static final int modeUnplugged;
    private AppSettings options;
    private BatteryTotals stats;
    /**
     * Battery realtime in microseconds from the last refresh; it stays 0 until refresh runs.
     */
    private long realtimeUs;
    private Class statsClass = null;
    /**
     * The rebuilt BatteryStatsImpl instance: null before load and after a failed load. statsClass
     * is the Class used to look up methods on it.
     */
    public Object statsObject = null;
    private String logTag = "StatsProxy";
    /**
     * Per-uid Uid objects returned by getUidStats and cached by reset. It is null until reset
     * succeeds, and both uid collectors iterate it.
     */
    private SparseArray uidStats = null;

    public BatteryStatsProxy(AppSettings options) {
        this.options = options;
        this.stats = new BatteryTotals();
    }

    /**
     * Invokes computeBatteryRealtime(long, int) on statsObject with a microsecond time and a
     * period. Any failure other than IllegalArgumentException leaves the result at 0, for example
     * when statsClass is still null before load.
     */
    private Long computeBatteryRealtime(long time, int which) {
        Long result = new Long(0L);
        try {
            Class[] paramTypes = new Class[]{Long.TYPE, Integer.TYPE};
            Method method = this.statsClass.getMethod("computeBatteryRealtime", paramTypes);
            Object[] args = new Object[]{new Long(time), which};
            result = (Long)method.invoke(this.statsObject, args);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            // reflection failed, report zero
        }

        return result;
    }

    /**
     * Same pattern for computeBatteryUptime: it returns the reflected value, or 0 when the lookup
     * or call fails.
     */
    private Long computeBatteryUptime(long time, int which) {
        Long result = new Long(0L);
        try {
            Class[] paramTypes = new Class[]{Long.TYPE, Integer.TYPE};
            Method method = this.statsClass.getMethod("computeBatteryUptime", paramTypes);
            Object[] args = new Object[]{new Long(time), which};
            result = (Long)method.invoke(this.statsObject, args);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            // reflection failed, report zero
        }

        return result;
    }

    // Collects the partial wakelocks of every uid through the hidden BatteryStatsImpl API
    private synchronized HashMap<Integer, AppStats> collectWakelockStats(Context context, int which) {
        // The result maps each uid to an AppStats holding one TimerRecord per wakelock name, with
        // totalTime and totalCount summed. uidStats must have been cached by reset; if it is null,
        // the NullPointerException is caught below and null is returned. The which argument only
        // selects the getWakeTime timer, while the time and count reads use options.statsSince.
        HashMap<Integer, AppStats> result;
        try {
            HashMap<Integer, AppStats> byUid = new HashMap<>();
            ClassLoader classLoader = context.getClassLoader();
            Class uidClass = classLoader.loadClass("com.android.internal.os.BatteryStatsImpl$Uid");

            for(int i = 0; i < this.uidStats.size(); ++i) {
                Object uid = this.uidStats.valueAt(i);
                Method getWakelockStats = uidClass.getMethod("getWakelockStats");
                Map wakelocks = (Map)getWakelockStats.invoke(uid);
                Method getUid = uidClass.getMethod("getUid");
                Integer uidValue = (Integer)getUid.invoke(uid);
                Iterator iterator = wakelocks.entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    Object wakelock = entry.getValue();
                    Class wakelockClass = classLoader.loadClass("com.android.internal.os.BatteryStatsImpl$Uid$Wakelock");
                    Method getWakeTime = wakelockClass.getMethod("getWakeTime", Integer.TYPE);
                    Object timer = getWakeTime.invoke(wakelock, which);
                    // Wakelocks that have no timer for this period are skipped and add nothing to
                    // the totals.
                    if (timer != null) {
                        Class timerClass = classLoader.loadClass("com.android.internal.os.BatteryStatsImpl$Timer");
                        Method getTotalTimeLocked = timerClass.getMethod("getTotalTimeLocked", Long.TYPE, Integer.TYPE);
                        Long wakeTime = (Long)getTotalTimeLocked.invoke(timer, this.realtimeUs, this.options.statsSince);
                        // Example: a timer total of 2,500,000 becomes 2500 after the division by
                        // 1000.
                        wakeTime = wakeTime / 1000L;
                        Method getCountLocked = timerClass.getMethod("getCountLocked", Integer.TYPE);
                        Integer count = (Integer)getCountLocked.invoke(timer, new Integer(this.options.statsSince));
                        TimerRecord record = new TimerRecord((String)entry.getKey(), wakeTime.intValue(), count.intValue());
                        // The first wakelock of a uid creates its AppStats, with name, package and
                        // icon looked up once per uid. Later wakelocks of the same uid only append
                        // their records.
                        if (byUid.get(uidValue) == null) {
                            AppStats app = new AppStats();
                            AppInfo info = StatUtils.getUidInfo(context, uidValue.intValue());
                            app.appId = uidValue;
                            app.appName = info.getName();
                            app.packageName = info.getPackageName();
                            app.icon = StatUtils.getAppIcon(context, info.getPackageName());
                            app.wakelocks = new ArrayList<>();
                            app.wakelocks.add(record);
                            byUid.put(uidValue, app);
                        } else {
                            byUid.get(uidValue).wakelocks.add(record);
                        }

                        // Records of 2500 with count 3 and 500 with count 1 for one uid give
                        // totalTime 3000 and totalCount 4.
                        byUid.get(uidValue).totalTime += wakeTime.intValue();
                        byUid.get(uidValue).totalCount += count;
                    }
                }
            }

            result = byUid;
        } catch (Exception e) {
            e.printStackTrace();
            MainActivity.addLogMessage(e.getMessage());
            result = null;
        }

        return result;
    }

    /**
     * Calls getScreenOnTime(long, int) through reflection; refresh passes realtimeUs as the time.
     * It returns 0 when the lookup or call fails.
     */
    private Long getScreenOnTime(long time, int which) {
        Long result = new Long(0L);
        try {
            Class[] paramTypes = new Class[]{Long.TYPE, Integer.TYPE};
            Method method = this.statsClass.getMethod("getScreenOnTime", paramTypes);
            Object[] args = new Object[]{new Long(time), which};
            result = (Long)method.invoke(this.statsObject, args);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            // reflection failed, report zero
        }

        return result;
    }

    // Counts the wakeup alarms per uid; the API changed after SDK 22
    private HashMap<Integer, AppStats> collectPackageWakeups(Context context) {
        // Returns an empty map when reset has not cached uidStats. The block holds this object's
        // lock, the same monitor that collectWakelockStats and load take, so those calls wait for
        // each other.
        HashMap<Integer, AppStats> byUid = new HashMap<>();
        synchronized(this) {
            if (this.uidStats != null) {
                try {
                    ClassLoader classLoader = context.getClassLoader();
                    Class uidClass = classLoader.loadClass("com.android.internal.os.BatteryStatsImpl$Uid");
                    int size = this.uidStats.size();

                    for(int i = 0; i < size; ++i) {
                        Object uid = this.uidStats.valueAt(i);
                        Method getPackageStats = uidClass.getMethod("getPackageStats");
                        Method getUid = uidClass.getMethod("getUid");
                        Integer uidValue = (Integer)getUid.invoke(uid);
                        Map packages = (Map)getPackageStats.invoke(uid);
                        if (packages.size() > 0) {
                            Iterator iterator = packages.entrySet().iterator();

                            while(iterator.hasNext()) {
                                Map.Entry entry = (Map.Entry)iterator.next();
                                Object pkg = entry.getValue();
                                Class pkgClass = classLoader.loadClass("com.android.internal.os.BatteryStatsImpl$Uid$Pkg");
                                Integer wakeups = 0;
                                // Up to SDK 22, one getWakeups call gives the package count. From
                                // SDK 23 on, the count is the sum of the positive getCountLocked
                                // values of all wakeup alarm counters of the package; for example,
                                // counters 3, 0 and 2 give 5.
                                if (Build.VERSION.SDK_INT <= 22) {
                                    Method getWakeups = pkgClass.getMethod("getWakeups", Integer.TYPE);
                                    wakeups = (Integer)getWakeups.invoke(pkg, new Integer(this.options.statsSince));
                                } else {
                                    Method getWakeupAlarmStats = pkgClass.getMethod("getWakeupAlarmStats");
                                    Map alarms = (Map)getWakeupAlarmStats.invoke(pkg);
                                    Iterator alarmIterator = alarms.entrySet().iterator();

                                    while(alarmIterator.hasNext()) {
                                        Map.Entry alarmEntry = (Map.Entry)alarmIterator.next();
                                        Object counter = alarmEntry.getValue();
                                        Class counterClass = classLoader.loadClass("com.android.internal.os.BatteryStatsImpl$Counter");
                                        Method getCountLocked = counterClass.getMethod("getCountLocked", Integer.TYPE);
                                        Object[] args = new Object[]{new Integer(this.options.statsSince)};
                                        Integer count = (Integer)getCountLocked.invoke(counter, args);
                                        if (count > 0) {
                                            wakeups += count;
                                        }
                                    }
                                }

                                // Only the first package of a uid with a nonzero count creates the
                                // entry, and later packages of that uid are not added. The count
                                // is stored as totalTime and as the time of an unnamed TimerRecord
                                // whose count is 0.
                                if (wakeups != 0 && byUid.get(uidValue) == null) {
                                    AppStats app = new AppStats();
                                    AppInfo info = StatUtils.getUidInfo(context, uidValue);
                                    app.appId = uidValue;
                                    app.appName = info.getName();
                                    app.packageName = info.getPackageName();
                                    app.icon = StatUtils.getAppIcon(context, info.getPackageName());
                                    app.wakelocks = new ArrayList<>();
                                    app.totalTime = wakeups;
                                    TimerRecord record = new TimerRecord("", wakeups, 0);
                                    app.wakelocks.add(record);
                                    byUid.put(uidValue, app);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure stops the scan, but the entries gathered before it are still
                    // returned.
                    e.printStackTrace();
                }
            }

            return byUid;
        }
    }

    // Reads the kernel wakelock timers from the private SamplingTimer fields
    private ArrayList<AppStats> collectKernelWakelocks(Context context) {
        // Returns one AppStats per kernel wakelock with positive time and count, or null if any
        // reflection step fails. The values sit in private SamplingTimer fields, so each field is
        // made accessible before it is read.
        int which = this.options.statsSince;
        ArrayList<AppStats> result = new ArrayList<>();

        try {
            ClassLoader classLoader = context.getClassLoader();
            Class implClass = classLoader.loadClass("com.android.internal.os.BatteryStatsImpl");
            Method getKernelWakelockStats = implClass.getMethod("getKernelWakelockStats");
            Class samplingTimerClass = classLoader.loadClass("com.android.internal.os.BatteryStatsImpl$SamplingTimer");
            Field currentCountField = samplingTimerClass.getDeclaredField("mCurrentReportedCount");
            Field currentTimeField = samplingTimerClass.getDeclaredField("mCurrentReportedTotalTime");
            Field unpluggedCountField = samplingTimerClass.getDeclaredField("mUnpluggedReportedCount");
            Field unpluggedTimeField = samplingTimerClass.getDeclaredField("mUnpluggedReportedTotalTime");
            Field trackingField = samplingTimerClass.getDeclaredField("mTrackingReportedValues");
            currentCountField.setAccessible(true);
            currentTimeField.setAccessible(true);
            unpluggedCountField.setAccessible(true);
            unpluggedTimeField.setAccessible(true);
            trackingField.setAccessible(true);
            Iterator iterator = ((Map)getKernelWakelockStats.invoke(this.statsObject)).entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                String name = (String)entry.getKey();
                Object timer = entry.getValue();
                Integer currentCount = (Integer)currentCountField.get(timer);
                Long totalTime = (Long)currentTimeField.get(timer);
                Integer totalCount = (Integer)unpluggedCountField.get(timer);
                Long unpluggedTime = (Long)unpluggedTimeField.get(timer);
                // The variables start mixed, with the current time and the unplugged count. The
                // branch makes them consistent: modeAll uses the current pair, and any other
                // period uses the unplugged pair.
                if (which == modeAll) {
                    totalCount = currentCount;
                } else {
                    totalTime = unpluggedTime;
                }

                // Example: a name with quotes, a time of 4,200,000 and a count of 7 is kept with
                // the quotes removed and totalTime 4200. Entries with zero time or zero count are
                // dropped, and appId is left unset.
                if (totalTime > 0L && totalCount > 0) {
                    AppStats app = new AppStats();
                    app.appName = name.replace("\"", "");
                    app.totalTime = (int)(totalTime / 1000L);
                    app.totalCount = totalCount;
                    app.wakelocks = new ArrayList<>();
                    result.add(app);
                }
            }
        } catch (Exception e) {
            Log.e(this.logTag, "An exception occured in getKernelWakelockStats(). Message: " + e.getMessage() + ", cause: " + (e.getCause() != null ? e.getCause().getMessage() : null));
            result = null;
        }

        return result;
    }

    @Override
    public final BatteryTotals getStats() {
        return this.stats;
    }

    @Override
    public final Map getUidStats(Context context, int which) {
        return this.collectWakelockStats(context, which);
    }

    // Loads a BatteryStatsImpl snapshot from the batterystats system service
    @Override
    public final synchronized boolean load(Context context) {
        boolean loaded;
        try {
            ClassLoader classLoader = context.getClassLoader();
            this.statsClass = classLoader.loadClass("com.android.internal.os.BatteryStatsImpl");
            Class serviceManager = classLoader.loadClass("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            String serviceName;
            if (Build.VERSION.SDK_INT < 19) {
                serviceName = "batteryinfo";
            } else {
                serviceName = "batterystats";
            }

            Object[] args = new Object[]{serviceName};
            // ServiceManager.getService and asInterface are static, so the Class objects passed as
            // receivers are ignored by invoke.
            IBinder binder = (IBinder)getService.invoke(serviceManager, args);
            Class stubClass = classLoader.loadClass("com.android.internal.app.IBatteryStats$Stub");
            Method asInterface = stubClass.getMethod("asInterface", IBinder.class);
            Object batteryStats = asInterface.invoke(stubClass, binder);
            Class statsInterface = classLoader.loadClass("com.android.internal.app.IBatteryStats");
            Method getStatistics = statsInterface.getMethod("getStatistics");
            byte[] data = (byte[])getStatistics.invoke(batteryStats);
            // The statistics arrive as marshalled Parcel bytes. After unmarshall, the read
            // position is rewound to 0 so createFromParcel starts at the first byte.
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            Class implClass = classLoader.loadClass("com.android.internal.os.BatteryStatsImpl");
            Field creatorField = implClass.getField("CREATOR");
            this.statsObject = ((Parcelable.Creator)creatorField.get(implClass)).createFromParcel(parcel);
            parcel.recycle();
            loaded = true;
        } catch (Exception e) {
            String message;
            // The reflected method's own exception is the cause of an InvocationTargetException,
            // so that cause's message is logged. statsObject is cleared so later calls see no
            // snapshot, although statsClass may already be set.
            if (e instanceof InvocationTargetException && e.getCause() != null) {
                message = e.getCause().getMessage();
            } else {
                message = e.getMessage();
            }

            MainActivity.addLogMessage(message);
            this.statsObject = null;
            loaded = false;
        }

        return loaded;
    }

    @Override
    public final Map getPackageStats(Context context) {
        return this.collectPackageWakeups(context);
    }

    @Override
    public final void refresh() {
        BatteryTotals totals = this.stats;
        // lastSeenMs comes from elapsedRealtime in milliseconds and is multiplied by 1000 for the
        // microsecond argument, so 5,000 ms is passed as 5,000,000. All three queries use
        // options.statsSince, and each gives 0 when its reflection fails.
        totals.lastSeenMs = SystemClock.elapsedRealtime();
        Long value = this.computeBatteryRealtime(this.stats.lastSeenMs * 1000L, this.options.statsSince);
        // realtimeUs keeps the microsecond value as returned and is passed unconverted to
        // getTotalTimeLocked and getScreenOnTime.
        this.realtimeUs = value;
        totals.elapsedRealtimeMs = this.realtimeUs / 1000L;
        value = this.computeBatteryUptime(totals.lastSeenMs * 1000L, this.options.statsSince);
        // Uptime and the screen-on value are divided by 1000 to get milliseconds; the screen-on
        // result is stored in suspendMs.
        totals.uptimeMs = value.longValue() / 1000L;
        value = this.getScreenOnTime(this.realtimeUs, this.options.statsSince);
        totals.suspendMs = value.longValue() / 1000L;
    }

    @Override
    public final List getKernelWakelocks(Context context) {
        return this.collectKernelWakelocks(context);
    }

    @Override
    public final void reset() {
        // refresh runs first so realtimeUs is current before the collectors read the new uidStats.
        this.refresh();

        try {
            // If load never succeeded, the lookup or the call fails here and uidStats keeps its
            // previous value, which is null on a fresh proxy.
            Method getUidStats = this.statsClass.getMethod("getUidStats");
            this.uidStats = (SparseArray)getUidStats.invoke(this.statsObject);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            // uid stats stay unavailable
        }
    }

    static {
        // modeAll is whatever AppUtils.getApiLevelCode() returns; modeUnplugged is 3 below SDK 21
        // and 2 from SDK 21 on.
        modeAll = AppUtils.getApiLevelCode();
        modeUnplugged = Build.VERSION.SDK_INT < 21 ? 3 : 2;
    }
}
