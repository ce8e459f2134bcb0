/*
 * Exercises the small, medium and pie home-screen widgets end to end: their registration, the
 * service each provider starts and its update alarm, the locked and unlocked drawings, tap actions
 * and the medium widget's app rings. Each widget kind is an Object[] of provider class, initial
 * layout, service class and info XML. add() places a widget on the Host-shadowed manager, whose
 * provider-wide updates reach every placed widget. redraw() runs the service directly and waits
 * until the widget's pending intents change. The drawn bitmaps are then turned into strings of
 * colour letters by colour(), column(), ring() and runs(), so the pictures can be checked with
 * plain string assertions.
 */
package com.bralelix.wakelockdetector.background;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.bralelix.wakelockdetector.actions.AppUtils;
import com.bralelix.wakelockdetector.activity.Device;
import com.bralelix.wakelockdetector.activity.MainActivity;
import com.bralelix.wakelockdetector.activity.PurchaseFeatureActivity;
import com.bralelix.wakelockdetector.full.R;
import com.bralelix.wakelockdetector.support.PrefStore;
import com.bralelix.wakelockdetector.widget.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetsTest.Host.class)
public class WidgetsTest {
    /** The launcher's widget service: an update for a provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards a provider-wide update to each placed widget of that provider, so
            // host.getViewFor(id) returns it.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();
    PrefStore prefs = new PrefStore(app);
    ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Index 0 is the provider, 1 the initial layout, 2 the service and 3 the widget info XML.
     * Tests compare these arrays by reference, so w == SMALL tells the kind.
     */
    Object[] SMALL = {SmallWidgetProvider.class, R.layout.widget_small, SmallWidgetService.class, R.xml.widget_small_info},
            MEDIUM = {MediumWidgetProvider.class, R.layout.widget_medium, MediumWidgetService.class, R.xml.widget_medium_info},
            PIE = {PieWidgetProvider.class, R.layout.widget_pie, PieWidgetService.class, R.xml.widget_pie_info};
    /**
     * The medium widget's eleven ring slots in fill order; shown() expects the visible ones to
     * form a prefix.
     */
    int[] SLOTS = {R.id.img_00, R.id.img_01, R.id.img_02, R.id.img_03, R.id.img_04, R.id.img_05,
            R.id.img_10, R.id.img_11, R.id.img_12, R.id.img_13, R.id.img_14};

    @Before
    public void setUp() throws Exception {
        // Every test starts on the sample device; a test may switch to its own file afterwards.
        Device.use(Device.SAMPLE);
    }

    @After
    public void tearDown() {
        com.c.a.a.a.d.clearPurchases();
    }

    @Test
    public void providersAreRegisteredAndStartTheirServiceOnAddBroadcastAndTimer() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        PackageManager pm = app.getPackageManager();
        for (Object[] w : new Object[][] {SMALL, MEDIUM, PIE}) {
            ComponentName provider = new ComponentName(app, (Class<?>) w[0]);
            // Each provider's manifest meta-data names its info XML, the XML's root tag names the
            // widget's initial layout, and the service must be declared.
            assertEquals(w[3], pm.getReceiverInfo(provider, PackageManager.GET_META_DATA).metaData.getInt("android.appwidget.provider"));
            XmlResourceParser xml = app.getResources().getXml((int) w[3]);
            while (xml.next() != XmlResourceParser.START_TAG) ;
            assertEquals(w[1], xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));
            assertNotNull(pm.resolveService(new Intent(app, (Class<?>) w[2]), 0));

            prefs.putInt("pref_widget_update_freq", 30);
            // Adding a widget makes the provider start its service and set a repeating alarm from
            // the frequency in minutes: 30 gives 30 × 60000 = 1 800 000 ms.
            AppWidgetProvider receiver = host.getAppWidgetProviderFor(add(w));
            assertEquals(w[2], started());
            assertEquals(30 * 60000L, alarms.getNextScheduledAlarm().interval);

            prefs.putInt("pref_widget_update_freq", 10);
            // Delivered by hand: Robolectric hands an explicit broadcast to every matching receiver.
            receiver.onReceive(app, new Intent("WLD_WIDGET_UPDATE").setComponent(provider));
            assertEquals(w[2], started());
            // The update replaced the alarm: the 10-minute alarm is the only one queued, since
            // peek finds nothing once it is taken.
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            assertEquals(10 * 60000L, alarm.interval);
            assertNull(alarms.peekNextScheduledAlarm());

            // The alarm's intent targets the provider and, when delivered, starts the service
            // again. The final take empties the alarm queue for the next kind.
            Intent timer = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(provider, timer.getComponent());
            receiver.onReceive(app, timer);
            assertEquals(w[2], started());
            alarms.getNextScheduledAlarm();
        }
    }

    @Test
    public void lockedWidgetsOpenThePurchaseScreenAndShowThePlainBackground() throws Exception {
        for (Object[] w : new Object[][] {SMALL, MEDIUM, PIE}) {
            View v = draw(w);
            // Tapped twice to show the purchase link still works after the first tap.
            for (int i = 0; i < 2; i++)
                assertEquals(PurchaseFeatureActivity.class.getName(), tap(v, R.id.layout_main).getComponent().getClassName());
            // Small and pie show the widget_bg drawable, compared by constant state; the medium
            // widget's first slot has no picture at all.
            ImageView img = v.findViewById(w == SMALL ? R.id.img_indicator : w == PIE ? R.id.pieImageView : R.id.img_00);
            assertSame(w == MEDIUM ? null : app.getDrawable(R.drawable.widget_bg).getConstantState(),
                    img.getDrawable() == null ? null : img.getDrawable().getConstantState());
        }
    }

    @Test
    public void purchaseRedrawsEveryWidgetAndSmallAndPieShowTheBatteryTotals() throws Exception {
        int small = add(SMALL), pie = add(PIE);
        add(MEDIUM);
        com.c.a.a.a.d.recordPurchase("in_app_products_widgets");
        // Creating the purchase screen then sends every provider an update; a set is used because
        // their order is not checked.
        Robolectric.buildActivity(PurchaseFeatureActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> told = new HashSet<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("WLD_WIDGET_UPDATE".equals(i.getAction()))
                told.add(i.getComponent().getClassName());
        assertEquals(new HashSet<>(Arrays.asList(SmallWidgetProvider.class.getName(),
                MediumWidgetProvider.class.getName(), PieWidgetProvider.class.getName())), told);

        // Sample device: suspend 10%, awake 55%, other 35% of 6 h.
        View v = redraw(SMALL, small);
        assertEquals("35%", Device.text(v, R.id.txt_indicator));
        // 120 px bar: green, blue suspend, red other (35% = 42 px), green frame.
        assertEquals("g66 b12 r38 g4 ", runs(column(bitmap(v, R.id.img_indicator))));

        Bitmap b = bitmap(redraw(PIE, pie), R.id.pieImageView);
        // Sampled at radius 35 in 360 one-degree steps from 12 o'clock. Red is about 35% (126
        // steps), blue about 10% (36) and green about 55% (198), with a step or two of leeway at
        // the edges.
        String ring = ring(b, 35, 360);
        assertTrue(ring, ring.matches("g?r{125,127}b{35,37}\\.?g{195,198}"));
        int text = 0;
        // Counts near-white pixels (all channels above 200) along row 58 for x from 30 to 79; more
        // than 3 means text is drawn over the pie.
        for (int x = 30, c; x < 80; x++)
            text += Math.min((c = b.getPixel(x, 58)) >> 16 & 255, Math.min(c >> 8 & 255, c & 255)) > 200 ? 1 : 0;
        assertTrue(text > 3);
    }

    @Test
    public void mediumWidgetRingsAtMostElevenAppsByTotalTimeAndSystemAppsOnlyInAdvancedMode() throws Exception {
        // Stores the device hash under the purchase key, which these tests use to unlock the
        // widgets.
        prefs.putString("in_app_products_widgets", AppUtils.getDeviceHash(prefs));
        View v = draw(MEDIUM);
        // spotify, gms, whatsapp, facebook: share of the 2 h 6 m asleep (uptime minus suspend).
        double[] share = {17.3, 13.4, 4.5, 1.3};
        assertEquals(4, shown(v));
        for (int i = 0; i < 4; i++) {
            // Each ring has 100 steps of 1% each. Leading non-green steps minus trailing non-green
            // steps give the arc's share; for example, 17 leading and 0 trailing give 17, matched
            // within 2.
            String ring = ring(bitmap(v, SLOTS[i]), 17, 100);
            assertEquals(share[i], ring.indexOf('g') - (99 - ring.lastIndexOf('g')), 2);
        }
        prefs.putBoolean("prefs_advanced_mode", true);
        // Device.use is called again so that the next draw reads the stats afresh with advanced
        // mode on; three more rings then appear.
        Device.use(Device.SAMPLE);
        assertEquals(7, shown(draw(MEDIUM)));

        List<String> lines = new ArrayList<>(Arrays.asList("9,0,i,vers,19,150,X,X", "9,0,l,bt,0,7200000,3600000,7200000,3600000,0,0,0,0"));
        // Thirteen apps with wake locks of 1 to 13 s, more than the eleven slots, so the medium
        // widget fills every slot.
        for (int i = 1; i <= 13; i++)
            lines.addAll(Arrays.asList("9,0,i,uid," + (10000 + i) + ",app" + i, "9," + (10000 + i) + ",l,wl,w,0,f,0,0,0," + i * 1000 + ",p,1,0,0,0,w,0"));
        File checkin = folder.newFile();
        Files.write(checkin.toPath(), lines);
        Device.use(checkin.getPath());
        assertEquals(11, shown(draw(MEDIUM)));

        // Each ring is drawn at the size of its slot, also at a density of 2.
        RuntimeEnvironment.setQualifiers("xhdpi");
        v = draw(MEDIUM);
        assertEquals(v.findViewById(SLOTS[0]).getLayoutParams().width, bitmap(v, SLOTS[0]).getWidth());
    }

    @Test
    public void aTapRefreshesWhenSetOtherwiseOpensTheMainScreen() throws Exception {
        prefs.putString("in_app_products_widgets", AppUtils.getDeviceHash(prefs));
        for (Object[] w : new Object[][] {SMALL, PIE}) {
            // The pie's tap target is its image; the small widget's is its root layout.
            int id = add(w), target = w == PIE ? R.id.pieImageView : R.id.layout_main;
            prefs.putBoolean("pref_widget_update_ontouch", false);
            // Each toggle is followed by a redraw, whose wait ends because the tap's pending
            // intent changes.
            View v = redraw(w, id);
            for (int i = 0; i < 2; i++)
                assertEquals(MainActivity.class.getName(), tap(v, target).getComponent().getClassName());
            prefs.putBoolean("pref_widget_update_ontouch", true);
            Intent sent = tap(redraw(w, id), target);
            // With refresh on touch, the tap sends a WLD_WIDGET_UPDATE broadcast to the widget's
            // own provider.
            assertEquals(((Class<?>) w[0]).getName() + " WLD_WIDGET_UPDATE", sent.getComponent().getClassName() + " " + sent.getAction());
        }
        View v = draw(MEDIUM);
        for (int i = 0; i < 2; i++)
            assertEquals(MainActivity.class.getName(), tap(v, R.id.layout_main).getComponent().getClassName());
        // On the medium widget, img_15 sends a broadcast to its provider, while the root layout
        // opens main.
        assertEquals(MediumWidgetProvider.class.getName(), tap(v, R.id.img_15).getComponent().getClassName());
    }

    @Test
    public void withoutBatteryTotalsThePieIsAPlainBlueRing() throws Exception {
        prefs.putString("in_app_products_widgets", AppUtils.getDeviceHash(prefs));
        File checkin = folder.newFile();
        Files.write(checkin.toPath(), Arrays.asList("9,0,i,vers,19,150,X,X"));
        Device.use(checkin.getPath());
        // With only a version line there are no battery totals, so all 360 ring steps are blue.
        assertEquals("b360 ", runs(ring(bitmap(draw(PIE), R.id.pieImageView), 35, 360)));
    }

    /** Puts the widget on the home screen. */
    private int add(Object[] w) {
        // Returns the new widget id; creating the widget also runs the provider's onUpdate.
        return host.createWidget((Class<? extends AppWidgetProvider>) w[0], (int) w[1]);
    }

    /** The class of the service a provider asked to start. */
    private Class<?> started() throws Exception {
        // Consumes one queued service start per call and throws when none is queued.
        return Class.forName(shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private View draw(Object[] w) throws Exception {
        // Places a fresh widget of the kind and returns its first drawing.
        return redraw(w, add(w));
    }

    /** Runs the widget's service as Android does on a start, and waits for the widget to change. */
    private View redraw(Object[] w, int id) throws Exception {
        // The wait ends only when the drawn pending intents differ from this snapshot. The caller
        // must therefore change something that alters them first, such as adding the widget or
        // flipping refresh on touch.
        String before = sig(host.getViewFor(id));
        // A new service instance each time, started with flags 0 and start id 1.
        Robolectric.buildService((Class<? extends Service>) w[2]).create().startCommand(0, 1);
        Device.await(() -> !sig(host.getViewFor(id)).equals(before));
        return host.getViewFor(id);
    }

    private static String sig(View v) {
        // The PendingIntents of both possible tap targets joined as text; a missing view
        // contributes null.
        return "" + pi(v, R.id.layout_main) + pi(v, R.id.pieImageView);
    }

    /** The PendingIntent a tap on the view sends. */
    private static PendingIntent pi(View v, int id) {
        View target = v.findViewById(id);
        // Looks up the framework's pending_intent_tag id at run time; the applied view keeps its
        // click PendingIntent under that id.
        return target == null ? null : (PendingIntent) target.getTag(Resources.getSystem().getIdentifier("pending_intent_tag", "id", "android"));
    }

    /** Taps the view; returns the activity it started or the broadcast it sent, or null. */
    private Intent tap(View v, int id) {
        // Counts broadcasts before the click so that only one sent by this tap is returned. A
        // started activity takes precedence and is removed from the queue.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        int n = sent.size();
        v.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        return started != null ? started : sent.size() > n ? sent.get(n) : null;
    }

    /** Number of medium slots shown, checking they are the first ones and hold a picture. */
    private int shown(View v) {
        int n = 0;
        for (int i = 0; i < SLOTS.length; i++)
            if (v.findViewById(SLOTS[i]).getVisibility() == View.VISIBLE) {
                // Visible slots must form a prefix: if slots 0 and 2 are visible, the check fails
                // at slot 2, where it expects index 1.
                assertEquals(n++, i);
                bitmap(v, SLOTS[i]);
            }
        return n;
    }

    private static Bitmap bitmap(View v, int id) {
        return ((BitmapDrawable) ((ImageView) v.findViewById(id)).getDrawable()).getBitmap();
    }

    /** Colour of a pixel: r, g, b by its strongest channel, '.' when transparent. */
    private static char colour(int c) {
        int r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
        // Alpha below 100 counts as transparent. Red wins only if it beats both other channels and
        // green only if it beats blue, so white or grey reads as 'b'.
        return c >>> 24 < 100 ? '.' : r > g && r > b ? 'r' : g > b ? 'g' : 'b';
    }

    private static String column(Bitmap b) {
        StringBuilder s = new StringBuilder();
        for (int y = 0; y < b.getHeight(); y++)
            s.append(colour(b.getPixel(b.getWidth() / 2, y)));
        return s.toString();
    }

    /** "ggbbb" as "g2 b3 ". */
    private static String runs(String s) {
        StringBuilder r = new StringBuilder();
        for (int i = 0, j; i < s.length(); i = j) {
            // j advances to the end of the run of equal characters; an empty string gives an empty
            // result.
            for (j = i; j < s.length() && s.charAt(j) == s.charAt(i); j++) ;
            r.append(s.charAt(i)).append(j - i).append(' ');
        }
        return r.toString();
    }

    /** Colours around the centre at the radius, in steps from 12 o'clock clockwise. */
    private static String ring(Bitmap b, int radius, int steps) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < steps; i++) {
            // Samples the middle of each step: with 360 steps the first point is at -89.5°, half a
            // degree past 12 o'clock. On a bitmap y grows downward, so rising angles go clockwise.
            double a = Math.toRadians(-90 + (i + 0.5) * 360 / steps);
            // Rounds to the nearest pixel; the radius must fit inside the bitmap, or getPixel
            // throws.
            s.append(colour(b.getPixel(b.getWidth() / 2 + (int) Math.round(radius * Math.cos(a)), b.getHeight() / 2 + (int) Math.round(radius * Math.sin(a)))));
        }
        return s.toString();
    }
}
