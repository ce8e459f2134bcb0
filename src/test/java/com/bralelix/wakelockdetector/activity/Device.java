/*
 * Test helpers that make a Robolectric run look like a device holding a given checkin file. use
 * empties the cached stats source of StatsSourceFactory, sets the dumpsys.file property to the
 * file and installs every package its uid lines name under that uid. startMain builds MainActivity
 * through its whole lifecycle and then waits in awaitLoad, which polls the activity's loading flag
 * through await while idling the main looper. rows and text then read what the list adapter
 * renders. Call use before startMain, so that the first load reads the intended file.
 */
package com.bralelix.wakelockdetector.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.stats.StatsSourceFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays a device for the app under Robolectric: the apps its battery stats name are installed with
 * their uids, the dumpsys stand-in prints its checkin file, and screens start as Android starts
 * them.
 */
public final class Device {
    /**
     * A path relative to the working directory of the run; use resolves it with getAbsolutePath,
     * so tests must run from the directory that holds stubs.
     */
    public static final String SAMPLE = "stubs/device/checkin.txt";

    /** Points the dumpsys stand-in at the checkin file and installs the apps of its "uid" lines. */
    public static void use(String checkinPath) throws Exception {
        // A new device: the factory's source of an earlier test is not reused.
        java.lang.reflect.Field cached = StatsSourceFactory.class.getDeclaredField("cached");
        // The field is private, so reflection opens it; a static field takes null as its target,
        // and the second null empties it.
        cached.setAccessible(true);
        cached.set(null, null);
        // Stored as an absolute path, so a relative argument such as SAMPLE is fixed against the
        // current working directory at this point.
        System.setProperty("dumpsys.file", new File(checkinPath).getAbsolutePath());
        // LinkedHashMap keeps uids in file order, and each uid collects every package listed for
        // it, so a shared uid keeps all of its names.
        Map<Integer, List<String>> packages = new LinkedHashMap<>();
        for (String line : Files.readAllLines(new File(checkinPath).toPath())) {
            String[] f = line.split(",");
            // Only lines with at least six fields whose fourth is uid count, e.g.
            // 9,0,i,uid,10001,org.example.mail maps 10001 to org.example.mail; a non-numeric fifth
            // field makes Integer.valueOf throw NumberFormatException out of use.
            if (f.length >= 6 && f[3].equals("uid"))
                packages.computeIfAbsent(Integer.valueOf(f[4]), k -> new ArrayList<>()).add(f[5]);
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        for (Map.Entry<Integer, List<String>> e : packages.entrySet()) {
            for (String name : e.getValue()) {
                PackageInfo info = new PackageInfo();
                info.packageName = name;
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = name;
                info.applicationInfo.uid = e.getKey();
                shadowOf(pm).installPackage(info);
            }
            // Called once per uid with all of its packages, after each one is installed, so a
            // lookup by uid returns every name at once.
            shadowOf(pm).setPackagesForUid(e.getKey(), e.getValue().toArray(new String[0]));
        }
    }

    /** Runs the main looper until the condition holds, letting background threads work. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Twenty seconds of wall time; the condition is checked first, so one that already holds
        // returns without any idling.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            // The sleep gives background threads time to run, and idle then runs whatever they
            // have posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the main screen as the intro does and waits for its first load. */
    public static MainActivity startMain() throws InterruptedException {
        // setup drives create, start, post-create, resume and visible, so the activity's first
        // load begins inside this call.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        awaitLoad(activity);
        return activity;
    }

    public static void awaitLoad(MainActivity activity) throws InterruptedException {
        await(() -> !activity.loading);
    }

    /** What each row of the list shows: name, total and count. */
    public static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = activity.listView.getAdapter();
        // The adapter counts footer views too, so they are subtracted, which assumes that footers
        // come after all data rows.
        for (int i = 0; i < adapter.getCount() - activity.listView.getFooterViewsCount(); i++) {
            // A null convertView inflates a fresh row every time, so no row shows the texts of
            // another; each entry reads like com.whatsapp | 5 m 42 s  | 88.
            View row = adapter.getView(i, null, activity.listView);
            rows.add(text(row, R.id.txtName) + " | " + text(row, R.id.txtTime) + " | " + text(row, R.id.txtCount));
        }
        return rows;
    }

    public static String text(View view, int id) {
        // Throws ClassCastException when the id is not a TextView and NullPointerException when
        // the view lacks it.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
