/*
 * Robolectric tests of MainActivity's jobs on a device built by Device: the default list and
 * totals strip, the advanced and empty cases, load failures, type and sort kept across restarts,
 * the type, sort, mode and refresh menus, since-unplugged stats, row expansion and the totals
 * dialog. Every test starts from the sample checkin set up in sample, and some replace it with
 * lines of their own through device. Settings change the way a user changes them, by ticking boxes
 * on a real SettingActivity. Root commands go to a shell script named by rootshell.su that logs
 * each command before running it.
 */
package com.bralelix.wakelockdetector.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.support.v7.view.menu.MenuBuilder;

import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.support.PrefStore;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    final PrefStore prefs = new PrefStore(app);
    /**
     * Rows of the sample in the default view, in order, as name, total and count joined by " | ";
     * the time text ends with a space, hence the double space before the bar.
     */
    static final List<String> SAMPLE_ROWS = asList("com.spotify.music | 21 m 50 s  | 16",
            "com.google.android.gms | 16 m 55 s  | 1336", "com.whatsapp | 5 m 42 s  | 88",
            "com.facebook.katana | 1 m 35 s  | 300");

    @Before
    public void sample() throws Exception {
        Device.use(Device.SAMPLE);
    }

    @After
    public void clear() {
        System.clearProperty("rootshell.su");
    }

    /**
     * Returns the activity so that calls nest: choose(choose(main, a), b) applies a and then b,
     * each after its reload has ended.
     */
    public static MainActivity choose(MainActivity main, int item) throws Exception {
        main.onOptionsItemSelected(new RoboMenuItem(item));
        Device.awaitLoad(main);
        return main;
    }

    static List<String> names(MainActivity main) {
        // Keeps only the name column, splitting on the separator that Device.rows writes.
        return Device.rows(main).stream().map(r -> r.split(" \\| ")[0]).collect(Collectors.toList());
    }

    /** Ticks a box of the settings screen. */
    public static void setting(int box) {
        ((CheckBox) Robolectric.setupActivity(SettingActivity.class).findViewById(box)).performClick();
    }

    private File device(String... lines) throws Exception {
        // Each call writes a new temporary file, so earlier files stay intact; the file is
        // returned so that a test can rewrite it and call Device.use again.
        File f = folder.newFile();
        Files.write(f.toPath(), asList(lines));
        Device.use(f.getPath());
        return f;
    }

    /** A root command that logs each command it is given, then runs it. */
    private File rootLog() throws Exception {
        File log = folder.newFile(), su = folder.newFile();
        // If the app runs the script with -c and a command, $2 is that command, so the log gets
        // one line per command, and exec sh "$@" then runs sh -c with the same command.
        Files.write(su.toPath(), asList("#!/bin/sh", "echo \"$2\" >> " + log, "exec sh \"$@\""));
        // Without the executable bit the script could not be launched as a process.
        su.setExecutable(true);
        System.setProperty("rootshell.su", su.getPath());
        return log;
    }

    static boolean kernelItemShown(MainActivity main) {
        // A fresh MenuBuilder is filled through onCreateOptionsMenu, so the kernel item's
        // visibility is read as the activity itself sets it.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.item_wtype_kernel).isVisible();
    }

    private Dialog modeDialog(MainActivity main) {
        main.findViewById(R.id.btnMode).performClick();
        // The mode button opens a dialog, and getLatestDialog returns the last dialog created.
        return ShadowDialog.getLatestDialog();
    }

    // Job 1: AUTO list, totals strip and its bar; the progress dialog goes.
    @Test
    public void autoListShowsAppRowsAndTheTotalsStrip() throws Exception {
        MainActivity main = Device.startMain();

        assertEquals(SAMPLE_ROWS, Device.rows(main));
        assertEquals("Awake 35%", main.txtStateAwake.getText().toString());
        assertEquals(35, main.totalProgressBar.getProgress());
        assertEquals(View.VISIBLE, main.statsLayout.getVisibility());
        assertEquals(View.GONE, main.moreLayout.getVisibility());
        // The progress dialog shown during the load has been dismissed by the time awaitLoad
        // returns.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void advancedModeAlsoShowsSystemUidsAndRowsWithoutPackage() throws Exception {
        // Ticking the advanced box before the start makes the first load include system uids and
        // uids without a package, the last of which is shown by its number, 10200.
        setting(R.id.advancedModeCheckBox);
        assertEquals(asList("com.spotify.music", "com.google.android.gms", "com.whatsapp", "android",
                "com.android.phone", "com.facebook.katana", "10200"), names(Device.startMain()));
    }

    @Test
    public void statsWithoutRowsShowTheFooterButtons() throws Exception {
        // A version line and a battery line with no wakelock lines, so the list has no rows and
        // the footer buttons show instead.
        device("9,0,i,vers,19", "9,0,l,bt,0,7200000,3600000,7200000,3600000");
        MainActivity main = Device.startMain();

        assertEquals(View.VISIBLE, main.moreLayout.getVisibility());
        assertEquals(View.GONE, main.footerText.getVisibility());
        main.moreLayout.findViewById(R.id.btnTutorial).performClick();
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLoadShowsSorry() throws Exception {
        // With BATTERY_STATS, AUTO picks BatteryStatsProxy, whose platform classes this host lacks.
        shadowOf(app).grantPermissions(Manifest.permission.BATTERY_STATS);
        Device.startMain();
        assertEquals("Sorry, the action failed.", ShadowToast.getTextOfLatestToast());
    }

    // Job 1 (a later start loads again) and job 2 (type and sort kept across a restart).
    @Test
    public void aRestartLoadsAgainWithTheKeptTypeAndSort() throws Exception {
        // Built by hand rather than through startMain, so that the controller can later pause,
        // stop and restart this same activity.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        Device.awaitLoad(main);
        choose(choose(main, R.id.item_wtype_apk), R.id.item_sort_abc);
        // The file is swapped while the activity is stopped, so the list can show x.app only if
        // the restart loads again rather than keeping the old rows.
        c.pause().stop();
        device("9,0,i,vers,19", "9,0,i,uid,10001,x.app", "9,10001,l,apk,3,x.app,x.S,0,0,0");
        c.restart();
        Device.awaitLoad(main);
        assertEquals(asList("x.app | 3 | 0"), Device.rows(main));
        c.pause().stop().destroy();

        // A new activity on the sample still shows apk rows sorted by name, so both choices
        // outlived the destroyed activity.
        Device.use(Device.SAMPLE);
        assertEquals(asList("com.facebook.katana | 4 | 0", "com.google.android.gms | 57 | 0",
                "com.whatsapp | 12 | 0"), Device.rows(Device.startMain()));
    }

    // Job 2: the type menu.
    @Test
    public void typeMenuListsFullApkAndKernelWakelocks() throws Exception {
        MainActivity main = Device.startMain();
        // Without advanced mode and the knowledge base, the kernel type stays hidden.
        assertFalse(kernelItemShown(main));

        assertEquals(asList("com.spotify.music | 21 m  | 14"), Device.rows(choose(main, R.id.item_wtype_full)));
        assertEquals(asList("com.google.android.gms | 57 | 0", "com.whatsapp | 12 | 0",
                "com.facebook.katana | 4 | 0"), Device.rows(choose(main, R.id.item_wtype_apk)));
        assertEquals(SAMPLE_ROWS, Device.rows(choose(main, R.id.item_wtype_partial)));
    }

    @Test
    public void kernelTypeInAdvancedModeListsKernelWakelocks() throws Exception {
        setting(R.id.advancedModeCheckBox);
        // The device hash under the knowledge-base key is what a completed purchase stores, so the
        // knowledge base counts as bought here.
        prefs.putString("in_app_products_knowledgedatabse", AppUtils.getDeviceHash(prefs));
        MainActivity main = Device.startMain();
        assertTrue(kernelItemShown(main));

        assertEquals(asList("PowerManagerService.WakeLocks | 30 m 50 s  | 4210",
                "qcom_rx_wakelock | 10 m 40 s  | 9120", "wlan_rx_wake | 3 m 30 s  | 512"),
                Device.rows(choose(main, R.id.item_wtype_kernel)));
        // The knowledge base knows kernel wakelocks by tag alone.
        for (int i = 1; i < 3; i++)
            assertEquals(i == 1 ? View.VISIBLE : View.GONE,
                    main.listView.getAdapter().getView(i, null, main.listView).findViewById(R.id.txtSubTip).getVisibility());
    }

    // Job 3: the sort menu; refresh reloads.
    @Test
    public void sortMenuOrdersByUsageNameAndActiveAndRefreshReloads() throws Exception {
        // The three apps differ in one value of their wakelock line, which sets the usage order
        // asserted below; the capital in Bravo.app shows that the name sort ignores case, since
        // plain ASCII order would put it first.
        File f = device("9,0,i,vers,19", "9,0,i,uid,10001,alpha.app", "9,0,i,uid,10002,Bravo.app",
                "9,0,i,uid,10003,charlie.app", "9,10001,l,wl,a,0,f,0,0,0,1000,p,1,0,0,0,w,0",
                "9,10002,l,wl,b,0,f,0,0,0,5000,p,1,0,0,0,w,0", "9,10003,l,wl,c,0,f,0,0,0,3000,p,1,0,0,0,w,0");
        RunningAppProcessInfo alpha = new RunningAppProcessInfo("alpha.app", 11, null);
        RunningAppProcessInfo charlie = new RunningAppProcessInfo("charlie.app", 12, null);
        // alpha.app and charlie.app are reported as running, so the active sort puts them ahead of
        // Bravo.app, with charlie.app first by usage.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(asList(alpha, charlie));
        MainActivity main = Device.startMain();

        assertEquals(asList("Bravo.app", "charlie.app", "alpha.app"), names(main));
        assertEquals(asList("alpha.app", "Bravo.app", "charlie.app"), names(choose(main, R.id.item_sort_abc)));
        assertEquals(asList("charlie.app", "alpha.app", "Bravo.app"), names(choose(main, R.id.item_sort_active)));

        // The file is rewritten to hold only alpha.app, and Device.use empties the cached source,
        // so refresh shows a single row only if it reads the file again.
        Files.write(f.toPath(), asList("9,0,i,vers,19", "9,10001,l,wl,a,0,f,0,0,0,9000,p,1,0,0,0,w,0"));
        Device.use(f.getPath());
        assertEquals(asList("alpha.app"), names(choose(main, R.id.item_more_refresh)));
    }

    // Job 4: the mode dialog, ROOT.
    @Test
    public void modeDialogMarksTheSavedModeAndSwitchesToRoot() throws Exception {
        MainActivity main = Device.startMain();
        Dialog dialog = modeDialog(main);
        // No mode has been saved yet, so AUTO is the one marked.
        assertTrue(dialog.findViewById(R.id.btnModeAuto).isSelected());
        assertFalse(dialog.findViewById(R.id.btnModeRoot).isSelected());

        // The logging su has to be in place before the tap, so that the ROOT load runs through it.
        File log = rootLog();
        Device.use(Device.SAMPLE); // the user picks after the factory's 3 s reuse of its source
        dialog.findViewById(R.id.btnModeRoot).performClick();
        Device.awaitLoad(main);

        assertFalse(dialog.isShowing());
        assertEquals("ROOT", prefs.getString("pref_wakelock_mode", ""));
        // Exactly one command went through su: the plain checkin dump.
        assertEquals(asList("dumpsys batterystats --checkin"), Files.readAllLines(log.toPath()));
        assertEquals(SAMPLE_ROWS, Device.rows(main));
        // A new dialog reads the saved mode, so ROOT is marked now.
        assertTrue(modeDialog(main).findViewById(R.id.btnModeRoot).isSelected());
    }

    @Test
    public void adbTcpModeReadsThroughAdbdAndEndsEmptyWithoutIt() throws Exception {
        MainActivity main = Device.startMain();
        // A fresh Device.use keeps the ADB_TCP load from reusing the source of the first load.
        Device.use(Device.SAMPLE);
        modeDialog(main).findViewById(R.id.btnModeTCP).performClick();
        Device.awaitLoad(main);
        assertEquals("ADB_TCP", prefs.getString("pref_wakelock_mode", ""));
        // With no Adbd running, the load ends with no rows and the footer buttons show.
        assertEquals(View.VISIBLE, main.moreLayout.getVisibility());

        // try-with-resources closes the Adbd even when an assertion fails, so the next test does
        // not inherit it.
        try (device.Adbd adbd = device.Adbd.start(5555)) {
            Device.use(Device.SAMPLE);
            assertEquals(SAMPLE_ROWS, Device.rows(choose(main, R.id.item_more_refresh)));
        }
    }

    @Test
    public void systemAndPrivilegeModesFailWithSorry() throws Exception {
        MainActivity main = Device.startMain();
        for (int button : new int[] { R.id.btnModeSystem, R.id.btnModePrivilege }) {
            Device.use(Device.SAMPLE);
            // Toasts are reset each round, so the second check cannot pass on the first round's
            // toast.
            ShadowToast.reset();
            modeDialog(main).findViewById(button).performClick();
            Device.awaitLoad(main);
            assertEquals("Sorry, the action failed.", ShadowToast.getTextOfLatestToast());
        }
        // The failed modes are still saved, so the last one tapped remains.
        assertEquals("PRIVILEGE", prefs.getString("pref_wakelock_mode", ""));
    }

    // Job 5: since unplugged.
    @Test
    public void sinceUnpluggedAsksForChargedStatsAndKeepsUnpluggedLines() throws Exception {
        // With since-unplugged ticked, the root load adds --charged, and the sample's gms and
        // whatsapp rows take larger values than in SAMPLE_ROWS.
        setting(R.id.chkSinceUnPlug);
        File log = rootLog();
        MainActivity main = Device.startMain();

        // contains rather than equals, because the log may hold other commands as well.
        assertTrue(Files.readAllLines(log.toPath()).contains("dumpsys batterystats --checkin --charged"));
        assertEquals(asList("com.spotify.music | 21 m 50 s  | 16", "com.google.android.gms | 18 m 25 s  | 1486",
                "com.whatsapp | 6 m 12 s  | 97", "com.facebook.katana | 1 m 35 s  | 300"), Device.rows(main));
    }

    // Job 7: a row.
    @Test
    public void rowOpensItsWakelocksTipAppAndSettings() throws Exception {
        prefs.putString("in_app_products_knowledgedatabse", AppUtils.getDeviceHash(prefs));
        // A launcher activity is registered for the gms package, so the row's launch button
        // resolves to a component.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.google.android.gms");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.gms";
        info.activityInfo.name = "com.google.android.gms.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, info);
        MainActivity main = Device.startMain();

        // Index 1 is the second row of SAMPLE_ROWS.
        View row = main.listView.getAdapter().getView(1, null, main.listView);
        assertEquals(View.GONE, row.findViewById(R.id.expandable).getVisibility());
        row.findViewById(R.id.frameTop).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.expandable).getVisibility());
        ViewGroup subs = row.findViewById(R.id.layoutSubItems);
        String[] tags = { "NlpWakeLock", "*alarm*", "GCM_CONN_ALARM" };
        for (int i = 0; i < 3; i++) {
            assertEquals(tags[i], Device.text(subs.getChildAt(i), R.id.txtSubTitle));
            // Only the first two tags have knowledge-base entries, so only they show a tip.
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, subs.getChildAt(i).findViewById(R.id.txtSubTip).getVisibility());
        }

        subs.getChildAt(0).findViewById(R.id.txtSubTip).performClick();
        Intent tip = shadowOf(main).getNextStartedActivity();
        assertEquals(TipDescriptionActivity.class.getName(), tip.getComponent().getClassName());
        // 0 is the default passed in, so a missing extra would fail here; 1 is the database row of
        // the first tag's entry.
        assertEquals(1, tip.getIntExtra("kbase_row_id", 0));
        row.findViewById(R.id.btnLaunch).performClick();
        assertEquals("com.google.android.gms.Main", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.btnAppSettings).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings intent names the package through a package: data URI.
        assertEquals("package:com.google.android.gms", settings.getDataString());
    }

    // Job 8: the totals dialog.
    @Test
    public void totalsDialogShowsDurationsAndMoreOpensBatteryUsage() throws Exception {
        MainActivity main = Device.startMain();
        main.statsLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] ids = { R.id.txt_total_time, R.id.txt_total_awake, R.id.txt_deep_sleep, R.id.txt_total_awake2,
                R.id.txt_screen_on, R.id.txt_awake };
        String[] shown = new String[6];
        for (int i = 0; i < 6; i++)
            shown[i] = Device.text(dialog.findViewById(ids[i]).getRootView(), ids[i]);
        // The figures hang together: 6 h less 3 h 18 m of deep sleep is 2 h 42 m awake, and 2 h 42
        // m less 36 m with the screen on is 2 h 6 m.
        assertArrayEquals(new String[] { "6 h ", "2 h 42 m ", "3 h 18 m ", "2 h 42 m ", "36 m ", "2 h 6 m " }, shown);

        dialog.findViewById(R.id.btn_more).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(main).getNextStartedActivity().getAction());
    }
}
