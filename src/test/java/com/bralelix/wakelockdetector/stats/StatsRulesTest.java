/*
 * Robolectric tests for how the stats layer reads, parses, caches, derives and formats wakelock
 * data, each checked through the values or screen rows it produces. The kernel test points
 * KernelFileReader's static file paths at temporary files and sets the rootshell.su system
 * property; clear() puts both back after every test. Every test starts from Device.SAMPLE. The
 * other tests call parseStats, StatsSourceFactory, BatteryTotals, StatUtils.formatDuration and
 * ValueComparator directly and assert exact numbers.
 */
package com.bralelix.wakelockdetector.stats;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Context;

import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.actions.WakelockMode;
import com.bralelix.wakelockdetector.activity.Device;
import com.bralelix.wakelockdetector.activity.MainActivity;
import com.bralelix.wakelockdetector.activity.MainScreenJobsTest;
import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.model.AppStats;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

@RunWith(RobolectricTestRunner.class)
public class StatsRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * The original static paths are captured at construction so clear() can restore them after a
     * test has redirected them.
     */
    final String wakelocks = KernelFileReader.wakelocksPath, wakeupSources = KernelFileReader.wakeupSourcesPath;

    @Before
    public void sample() throws Exception {
        Device.use(Device.SAMPLE);
    }

    @After
    public void clear() {
        // The property and the two paths are shared by the whole test JVM, so they are reset here
        // or later tests would read deleted temporary files and see no root.
        System.clearProperty("rootshell.su");
        KernelFileReader.wakelocksPath = wakelocks;
        KernelFileReader.wakeupSourcesPath = wakeupSources;
    }

    // Job 6: kernel wakelocks from the kernel's files, without root.
    @Test
    public void kernelTypeWithoutRootReadsBothKernelFileFormatsAndFallsBackWhenEmpty() throws Exception {
        // The root command becomes an absolute path that cannot be executed, so no root is found
        // and the kernel files are the only way in.
        System.setProperty("rootshell.su", "/nonexistent/su");
        MainScreenJobsTest.setting(R.id.advancedModeCheckBox);
        File wl = folder.newFile(), ws = folder.newFile();
        KernelFileReader.wakelocksPath = wl.getPath();
        KernelFileReader.wakeupSourcesPath = ws.getPath();
        // /proc/wakelocks: name, count, expire_count, wake_count, active_since, total_time in ns
        Files.write(wl.toPath(), asList("name\tcount\texpire_count\twake_count\tactive_since\ttotal_time",
                "\"mmc\"\t5\t0\t0\t0\t65000000000", "\"qcom_rx\"\t9120\t0\t0\t0\t640000000000",
                "\"idle\"\t0\t0\t0\t0\t5000000000"));
        MainActivity main = Device.startMain();
        // The times are in ns: 640000000000 ns is 640 s, shown as "10 m 40 s", and 65000000000 ns
        // is 65 s, shown as "1 m 5 s". Rows come longest first with their quotes stripped, and
        // "idle", with a count of 0, is left out.
        assertEquals(asList("qcom_rx | 10 m 40 s  | 9120", "mmc | 1 m 5 s  | 5"),
                Device.rows(MainScreenJobsTest.choose(main, R.id.item_wtype_kernel)));

        // No /proc/wakelocks: the wakeup sources, total_time in ms in the 7th column.
        wl.delete();
        // With /proc/wakelocks deleted, the reader falls back to the wakeup sources file. The
        // doubled tab after the name leaves an empty column, so total_time is in ms: 90000 ms
        // gives "1 m 30 s", and the count shown is active_count (700).
        Files.write(ws.toPath(), asList("name\t\tactive_count\tevent_count\twakeup_count\texpire_count\tactive_since\ttotal_time",
                "ipa_ws\t\t12\t12\t0\t0\t0\t4000", "eventpoll\t\t700\t700\t0\t0\t0\t90000"));
        // The refresh menu item makes the screen read the files again.
        assertEquals(asList("eventpoll | 1 m 30 s  | 700", "ipa_ws | 4 s  | 12"),
                Device.rows(MainScreenJobsTest.choose(main, R.id.item_more_refresh)));

        // A file holding only its header yields no rows. The expected rows below then come from
        // neither file.
        Files.write(ws.toPath(), asList("name\t\tactive_count"));
        assertEquals(asList("PowerManagerService.WakeLocks | 30 m 50 s  | 4210",
                "qcom_rx_wakelock | 10 m 40 s  | 9120", "wlan_rx_wake | 3 m 30 s  | 512"),
                Device.rows(MainScreenJobsTest.choose(main, R.id.item_more_refresh)));
    }

    @Test
    public void parseStatsReadsTimersByVersionAndSkipsWhatItMust() {
        BatteryTotals bt = new BatteryTotals();
        // "9,0,l" is too short to use. The bt line gives elapsed 5000 and uptime 2000, and of the
        // two m lines only the first (700) is kept. Under vers 19 the wakelock name "sync, mail"
        // spans a comma and becomes "sync;mail". The u line for 10001 adds nothing, and only the
        // first apk line for 10002 counts (5, not 14). Under vers 18 the short layout puts the
        // full time (100) and the partial time (800, count 3) straight after the name.
        StatsCollection s = AppUtils.parseStats(bt, new AppSettings(), app, asList("9,0,l",
                "9,0,l,bt,0,0,0,5000,2000", "9,0,l,m,700", "9,0,l,m,900", "9,0,i,vers,19",
                "9,10001,l,wl,sync, mail,0,f,0,0,0,60000,p,3,0,0,0,w,0",
                "9,10001,u,wl,sync,0,f,0,0,0,99000,p,5,0,0,0,w,0",
                "9,10002,l,apk,5,p,s", "9,10002,l,apk,9,p,t",
                "9,0,i,vers,18", "9,10003,l,wl,old,100,f,1,800,p,3"));

        assertEquals(asList(5000L, 2000L, 700L), asList(bt.elapsedRealtimeMs, bt.uptimeMs, bt.suspendMs));
        AppStats sync = s.getPartialWakelocksByUid().get(10001);
        assertEquals("sync;mail", sync.wakelocks.get(0).name);
        assertEquals(asList(60000L, 3L, 1L), asList(sync.totalTime, (long) sync.totalCount, (long) sync.wakelocks.size()));
        // A full-wakelock time of 0 makes no full entry for the uid.
        assertFalse(s.getFullWakelocksByUid().containsKey(10001));
        assertEquals(100, s.getFullWakelocksByUid().get(10003).totalTime);
        assertEquals(800, s.getPartialWakelocksByUid().get(10003).totalTime);
        assertEquals(3, s.getPartialWakelocksByUid().get(10003).totalCount);
        assertEquals(5, s.getWakeupsByUid().get(10002).totalTime);
    }

    @Test
    public void factoryReusesItsSourceFor3SecondsAndCachesOnlyALoadedOne() {
        AppSettings cfg = new AppSettings();
        // Default settings give a dumpsys source.
        StatsSource auto = StatsSourceFactory.createSource(app, cfg);
        assertTrue(auto instanceof DumpsysStatsSource);
        cfg.wakelockMode = WakelockMode.ADB_TCP;
        // Inside the 3-second window the same object comes back even though the mode has changed.
        assertSame(auto, StatsSourceFactory.createSource(app, cfg));

        // Moving the creation time back 3000 ms is enough to end the reuse window.
        StatsSourceFactory.lastCreated -= 3000;
        cfg.wakelockMode = WakelockMode.SYSTEM;
        // The SYSTEM mode yields no source here, and the cache keeps the last source that did load
        // instead of being overwritten with null.
        assertNull(StatsSourceFactory.createSource(app, cfg));
        assertSame(auto, StatsSourceFactory.cached);
    }

    @Test
    public void batteryTotalsDeriveTimesAndPercentagesAndClampNegatives() {
        BatteryTotals t = new BatteryTotals();
        t.elapsedRealtimeMs = 10000;
        t.uptimeMs = 6000;
        t.suspendMs = 1000;
        t.computePercentages();
        // The expected values are 10000 − 6000 = 4000 for awakeMs and 6000 − 1000 = 5000 for
        // sleepMs.
        assertEquals(asList(4000L, 5000L), asList(t.awakeMs, t.sleepMs));
        // Over an elapsed time of 10000 ms this gives 1000 ms → 10%, 4000 ms → 40% and 5000 ms →
        // 50%.
        assertEquals(asList(10f, 40f, 50f), asList(t.suspendPercent, t.awakePercent, t.otherPercent));

        t.elapsedRealtimeMs = 0;
        t.uptimeMs = -5;
        t.suspendMs = -1;
        t.computePercentages();
        // A negative uptime is clamped to 0, and neither derived time may go negative.
        assertEquals(asList(0L, 0L, 0L), asList(t.uptimeMs, t.awakeMs, t.sleepMs));
        assertEquals(50f, t.otherPercent, 0);
    }

    @Test
    public void formatDurationShowsAtMostTwoUnitsWithStrictThresholds() {
        // Times under a minute keep one decimal ("0.4 s"). A unit rolls over only when strictly
        // passed, so 60000 ms stays "60 s ". At most two units are kept: 3661000 ms drops its
        // second ("1 h 1 m "), and 90061000 ms keeps only "1 d 1 h ". Whole units end with a
        // space, and −1 gives "".
        assertEquals(asList("0.4 s", "0.0 s", "60 s ", "1 m 1 s ", "60 m ", "1 h 1 m ", "24 h ", "1 d 1 h ", ""),
                DoubleStream.of(400, 0, 60000, 61000, 3600000, 3661000, 86400000, 90061000, -1)
                        .mapToObj(StatUtils::formatDuration).collect(Collectors.toList()));
    }

    @Test
    public void usageOrderPutsTheLargestTotalFirstBeyondTheIntRange() {
        List<AppStats> list = new ArrayList<>();
        // 3_000_000_000 is above Integer.MAX_VALUE (2147483647), so a comparison that narrowed the
        // difference of two totals to an int would put this entry in the wrong place.
        for (long time : new long[] { 1000, 3_000_000_000L, 5000 }) {
            AppStats a = new AppStats();
            a.totalTime = time;
            list.add(a);
        }
        list.sort(new ValueComparator());
        assertEquals(asList(3_000_000_000L, 5000L, 1000L),
                list.stream().map(a -> a.totalTime).collect(Collectors.toList()));
    }
}
