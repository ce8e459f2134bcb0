/*
 * Drives the settings screen, its theme, about and rate actions and the widget settings screen
 * through Robolectric, and checks each choice against the default shared preferences, the widget
 * update broadcasts and what the main screen shows next. Most tests open settings from a loaded
 * main screen through settings(), which keeps that main controller in the field main so back() can
 * restart it and wait for its reload. tap() follows any click that starts an activity by building
 * the started class from the same intent, so each screen is reached the way a user reaches it.
 * widgetUpdates() both reads and clears the recorded broadcasts. The Widgets shadow captures the
 * last RemoteViews a widget service draws, so touchSmallWidget() can inflate them and click them.
 */
package com.bralelix.wakelockdetector.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.*;

import com.bralelix.wakelockdetector.background.SmallWidgetService;
import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.stats.BatteryStatsProxy;
import com.c.a.a.a.d;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences the screens write; each saved choice is read back from here.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by settings(); back() restarts this same controller, so back() needs settings() to have
     * run first.
     */
    ActivityController<MainActivity> main;
    /**
     * checkin is the stats source passed to Device.use. It starts as the sample device, and the
     * since-unplugged test replaces it with a file path before settings() reads it. SINCE is the
     * preference key that holds the chosen stats mode.
     */
    String checkin = Device.SAMPLE, SINCE = "pref_last_stats_since_type";

    @After
    public void clear() {
        d.clearPurchases();
    }

    /**
     * Clicks the view, then builds and sets up whatever activity that click started, reusing its
     * intent so any extras carry over. The click must start an activity, otherwise next is null
     * and this throws.
     */
    private static <T extends Activity> ActivityController<T> tap(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
    }

    /**
     * Loads the main screen on checkin, waits for its first load and then opens settings from its
     * menu button; main stays in the field for back().
     */
    private SettingActivity settings() throws Exception {
        Device.use(checkin);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Device.awaitLoad(main.get());
        return this.<SettingActivity>tap(main.get(), R.id.menuSettings).get();
    }

    /** Back to main, which loads again (the stats source's 3 s cache dropped). */
    private void back() throws Exception {
        // Sets the stats source again before the restart, so the reload that follows reads
        // checkin.
        Device.use(checkin);
        main.pause().stop().restart().resume();
        Device.awaitLoad(main.get());
    }

    /**
     * Collects, in send order, the simple class name of each provider sent WLD_WIDGET_UPDATE; the
     * regex strips everything up to the last dot, so a.b.SmallWidgetProvider becomes
     * SmallWidgetProvider. Clearing afterwards means each call sees only broadcasts sent since the
     * previous call, and a bare call is how a test starts from empty.
     */
    private List<String> widgetUpdates() {
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("WLD_WIDGET_UPDATE".equals(i.getAction()))
                sent.add(i.getComponent().getClassName().replaceAll(".*\\.", ""));
        shadowOf(app).clearBroadcastIntents();
        return sent;
    }

    /**
     * Returns the background colour that the activity's current theme resolves to, as a packed
     * colour int. The main looper is idled first so that work a click posted to the main thread
     * has run before the theme is read.
     */
    private static int background(ActivityController<?> c) {
        shadowOf(Looper.getMainLooper()).idle();
        TypedValue v = new TypedValue();
        ((Activity) c.get()).getTheme().resolveAttribute(android.R.attr.colorBackground, v, true);
        return v.data;
    }

    @Test
    public void advancedModeIsSavedAndMainsNextStartShowsSystemUidsAndKernelType() throws Exception {
        SettingActivity s = settings();
        // The checkbox and its surrounding row toggle the same preference: on here, off after the
        // row click, then on again.
        s.advancedModeCheckBox.performClick();
        assertTrue(prefs.getBoolean("prefs_advanced_mode", false));
        s.findViewById(R.id.layout_advancedMode).performClick();
        assertFalse(prefs.getBoolean("prefs_advanced_mode", true));
        s.findViewById(R.id.layout_advancedMode).performClick();
        // The main screen still shows the rows of its earlier load; the new mode takes effect only
        // once it reloads in back().
        assertEquals(4, Device.rows(main.get()).size());
        back();
        // After reloading in advanced mode the list also holds a row for android, and the kernel
        // wake-lock type becomes visible in the menu.
        assertTrue(Device.rows(main.get()).contains("android | 2 m 16 s  | 228"));
        assertTrue(shadowOf(main.get()).getOptionsMenu().findItem(R.id.item_wtype_kernel).isVisible());
    }

    @Test
    public void sinceUnpluggedIsSavedRedrawsWidgetsAndIsUsedByMainsNextLoad() throws Exception {
        // Two wake locks whose lines differ in their third field, l and u. The first is 60000 ms
        // with count 3 and shows as 60 s; the second is 125000 ms with count 9 and shows as 2 m 5
        // s.
        File f = new File(app.getCacheDir(), "checkin.txt");
        Files.write(f.toPath(), Arrays.asList("9,0,i,vers,19,150,X,X", "9,0,i,uid,10001,org.example.mail",
                "9,0,i,uid,10002,org.example.maps",
                "9,10001,l,wl,sync,0,f,0,0,0,60000,p,3,0,0,0,w,0",
                "9,10002,u,wl,gps,0,f,0,0,0,125000,p,9,0,0,0,w,0"));
        checkin = f.getPath();
        SettingActivity s = settings();
        // The checkbox turns unplugged mode on, the row click switches back to modeAll, and the
        // second row click restores unplugged.
        s.sinceUnplugCheckBox.performClick();
        assertEquals(BatteryStatsProxy.modeUnplugged, prefs.getInt(SINCE, 0));
        // Changing the mode redraws the small and medium widgets, in that order, and not the pie
        // widget.
        assertEquals(Arrays.asList("SmallWidgetProvider", "MediumWidgetProvider"), widgetUpdates());
        s.findViewById(R.id.layout_SinceUnPlug).performClick();
        assertEquals(BatteryStatsProxy.modeAll, prefs.getInt(SINCE, 0));
        s.findViewById(R.id.layout_SinceUnPlug).performClick();
        // Main still shows the single row of its earlier load. Both wake locks appear only after
        // the reload, with the 125 s lock listed before the 60 s one.
        assertEquals(1, Device.rows(main.get()).size());
        back();
        assertEquals(Arrays.asList("org.example.maps | 2 m 5 s  | 9", "org.example.mail | 60 s  | 3"), Device.rows(main.get()));
        // Drains the broadcasts so the next check sees only what reopening settings sends.
        widgetUpdates();
        // Reopening settings shows the saved mode checked and sends no widget update.
        assertTrue(this.<SettingActivity>tap(main.get(), R.id.menuSettings).get().sinceUnplugCheckBox.isChecked());
        assertTrue(widgetUpdates().isEmpty());
    }

    @Test
    public void themeIsMarkedSavedAndReachesLaterScreensAndMainMenuIcons() throws Exception {
        // Uses its own main controller, which hides the field of the same name, and pauses it so
        // the theme change is applied when it resumes.
        Device.use(Device.SAMPLE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Device.awaitLoad(main.get());
        main.pause();
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        // Background under the default light theme, kept to compare with the dark one.
        int light = background(c);
        c.get().selectThemeButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog marks the current theme, which is light (preference 0) at first.
        assertTrue(dialog.findViewById(R.id.btnThemeLight).isSelected());
        assertFalse(dialog.findViewById(R.id.btnThemeDark).isSelected());
        // Choosing dark saves 1, closes the dialog and restyles this settings screen; screens
        // opened later, such as FAQ, start dark too.
        dialog.findViewById(R.id.btnThemeDark).performClick();
        assertEquals(1, prefs.getInt("prefs_current_theme", 0));
        assertFalse(dialog.isShowing());
        int dark = background(c);
        assertNotEquals(light, dark);
        assertEquals(dark, background(tap(c.get(), R.id.faqButton)));
        main.resume();
        // Waits for main to pick up theme 1 on resume and then for its load, before checking that
        // the type menu item's icon comes from img_cpu_e.
        Device.await(() -> main.get().themeMode == 1);
        Device.awaitLoad(main.get());
        MenuItem type = shadowOf(main.get()).getOptionsMenu().findItem(R.id.item_wtype);
        assertEquals(R.drawable.img_cpu_e, shadowOf(type.getIcon()).getCreatedFromResId());
        // Reopening the dialog now marks dark, and choosing light restores preference 0.
        c.get().selectThemeButton.performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.btnThemeDark).isSelected());
        dialog.findViewById(R.id.btnThemeLight).performClick();
        assertEquals(0, prefs.getInt("prefs_current_theme", 1));
    }

    @Test
    public void aboutShowsTheVersionInThemeColourAndEmailStartsAMessage() throws Exception {
        // The dark theme is committed before the screen is created, so the about dialog's version
        // text uses dark_text.
        prefs.edit().putInt("prefs_current_theme", 1).commit();
        Robolectric.setupActivity(SettingActivity.class).aboutButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView version = dialog.findViewById(R.id.aboutVersionTextView);
        assertEquals("1.0", version.getText().toString());
        assertEquals(app.getColor(R.color.dark_text), version.getCurrentTextColor());
        // Email starts an ACTION_SEND plain-text message whose recipient, subject and body all
        // come from string resources.
        dialog.findViewById(R.id.emailButton).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertArrayEquals(new String[] {app.getString(R.string.email_company_address)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(app.getString(R.string.email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.email_body), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensStoreOrWebPageAndFaqAndMoreOpenTheirScreens() throws Exception {
        SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
        String page = "details?id=com.bralelix.wakelockdetector.full";
        s.rateButton.performClick();
        assertEquals("market://" + page, shadowOf(s).getNextStartedActivity().getDataString());
        // Only the web page resolves. With activity checks on, starting the market link fails, and
        // the button falls back to the store web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + page));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(app).checkActivities(true);
        s.rateButton.performClick();
        assertEquals(web.getData(), shadowOf(s).getNextStartedActivity().getData());
        assertTrue(tap(s, R.id.faqButton).get() instanceof FaqActivity);
        // The more features button is labelled with the more_features string.
        assertEquals(app.getString(R.string.more_features), s.moreFeatureButton.getText().toString());
        assertTrue(tap(s, R.id.moreFeatureButton).get() instanceof PurchaseFeatureActivity);
    }

    /**
     * Widgets replaces the widget manager so that touchSmallWidget can capture what the small
     * widget service draws.
     */
    @Test
    @Config(shadows = Widgets.class)
    public void widgetSettingsSaveIntervalAndRefreshOnTouchWhichWidgetsFollow() throws Exception {
        Device.use(Device.SAMPLE);
        d.recordPurchase("in_app_products_widgets");
        // Reaches widget settings the way a user does: settings, then the purchase screen, then
        // its widgets button. The idle lets the purchase screen's posted work run before the tap.
        Activity purchase = tap(Robolectric.setupActivity(SettingActivity.class), R.id.moreFeatureButton).get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsWidgetActivity w = this.<SettingsWidgetActivity>tap(purchase, R.id.btnWidgets).get();
        w.findViewById(R.id.btn_refresh).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking 10 saves 10 as the update frequency and closes the dialog; reopening the dialog
        // marks 10.
        dialog.findViewById(R.id.txt_10).performClick();
        assertEquals(10, prefs.getInt("pref_widget_update_freq", 0));
        assertFalse(dialog.isShowing());
        w.findViewById(R.id.btn_refresh).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txt_10).isSelected());
        widgetUpdates();
        // Turning refresh on touch on redraws all three widget kinds: small, medium, then pie.
        w.findViewById(R.id.txtRefreshOnTouch).performClick();
        assertTrue(prefs.getBoolean("pref_widget_update_ontouch", false));
        assertEquals(Arrays.asList("SmallWidgetProvider", "MediumWidgetProvider", "PieWidgetProvider"), widgetUpdates());
        // With refresh on touch, touching the small widget sends an update to the small provider
        // only.
        touchSmallWidget();
        assertEquals(Arrays.asList("SmallWidgetProvider"), widgetUpdates());
        w.findViewById(R.id.chkRefreshOnTouch).performClick();
        assertFalse(prefs.getBoolean("pref_widget_update_ontouch", true));
        // With refresh on touch off, a touch opens the main screen instead.
        touchSmallWidget();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Redraws the small widget as its provider asked, then touches it. */
    private void touchSmallWidget() throws Exception {
        // Skips other service starts until the small widget service's start intent.
        // getNextStartedService returns null on an empty queue, so such a start must be queued.
        Intent start;
        do start = shadowOf(app).getNextStartedService();
        while (!start.getComponent().getClassName().equals(SmallWidgetService.class.getName()));
        // Cleared first so that the wait below ends only on this service's drawing.
        Widgets.drawn = null;
        // Runs the service with flags 0 and start id 1, as Android would deliver the queued start.
        Robolectric.buildService(SmallWidgetService.class, start).create().startCommand(0, 1);
        Device.await(() -> Widgets.drawn != null);
        // Forgets earlier activity starts so that the tap's result is the next one read.
        shadowOf(app).clearNextStartedActivities();
        // Inflates the captured RemoteViews and clicks the root layout, which fires the pending
        // intent set on it.
        Widgets.drawn.apply(app, null).findViewById(R.id.layout_main).performClick();
    }

    @Implements(AppWidgetManager.class)
    public static class Widgets extends ShadowAppWidgetManager {
        /**
         * The last views drawn by any provider. The field is static and shared across tests, so
         * callers reset it before waiting.
         */
        static RemoteViews drawn;

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            drawn = views;
        }
    }
}
