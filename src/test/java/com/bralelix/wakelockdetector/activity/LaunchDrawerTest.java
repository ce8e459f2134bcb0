/*
 * Robolectric tests of the launch path and the navigation drawer. The intro finishes after its
 * delay and starts MainActivity. The drawer opens and closes from the home button, each drawer
 * item starts its screen or finishes the activity, and the two system items show according to root
 * and system-app state. Main-screen tests first load the sample checkin through Device.use, and
 * tearDown clears the rootshell.su property that one test sets, so that no later test inherits it.
 */
package com.bralelix.wakelockdetector.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import java.time.Duration;
import android.content.pm.ApplicationInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.bralelix.wakelockdetector.full.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class LaunchDrawerTest {
    @After
    public void tearDown() {
        System.clearProperty("rootshell.su");
    }

    @Test
    public void launcherShowsSplashForItsDelayThenOpensMainAndFinishes() throws Exception {
        // Wall time is measured around the wait, so the check below shows that the real delay
        // passed, not just looper time.
        long start = System.currentTimeMillis();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Device.await(intro::isFinishing);
        // The delay is read from the activity itself, so the test follows whatever value it holds.
        assertTrue(System.currentTimeMillis() - start >= intro.delay);
        assertEquals(MainActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerOpensFromHomeAndItsItemsOpenTheirScreens() throws Exception {
        Device.use(Device.SAMPLE);
        MainActivity main = Device.startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        // A true result means the activity consumed the home item rather than passing it on.
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        // The drawer's slide advances during time steps and draw passes, so its state is only
        // checked after settle.
        settle(main);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle(main);
        // isDrawerVisible is false only once the drawer is wholly off screen, so this shows that
        // the close finished, not merely began.
        assertFalse(drawer.isDrawerVisible(Gravity.START));

        main.findViewById(R.id.menuSettings).performClick();
        // started consumes each intent it returns, so every check sees only what the click just
        // before it started.
        assertEquals(SettingActivity.class.getName(), started(main).getComponent().getClassName());

        main.findViewById(R.id.menuShare).performClick();
        // Share goes through a chooser, and the send intent itself travels as the chooser's
        // EXTRA_INTENT extra.
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(main.getString(R.string.st_share_content), share.getStringExtra(Intent.EXTRA_TEXT));

        View more = main.findViewById(R.id.menuMore);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertEquals(PurchaseFeatureActivity.class.getName(), started(main).getComponent().getClassName());

        main.findViewById(R.id.menuExit).performClick();
        // Exit starts nothing; it only finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void systemItemsFollowRootAndSystemState() throws Exception {
        Device.use(Device.SAMPLE);
        // By default there is no su override and the app is not a system app, so installing is
        // offered and uninstalling hidden.
        assertItems(Device.startMain(), View.VISIBLE, View.GONE);

        // A su path that does not exist is expected to count as no root, hiding both items.
        System.setProperty("rootshell.su", "/nonexistent/su");
        assertItems(Device.startMain(), View.GONE, View.GONE);

        System.clearProperty("rootshell.su");
        // FLAG_SYSTEM on the application's info makes the app look system-installed for the rest
        // of this test; each startMain builds a new activity, so the items reflect the current
        // state.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        assertItems(Device.startMain(), View.GONE, View.VISIBLE);
    }

    private static void assertItems(MainActivity main, int install, int remove) {
        assertEquals(install, main.findViewById(R.id.menuInstallAsSys).getVisibility());
        assertEquals(remove, main.findViewById(R.id.menuUninstallFromSys).getVisibility());
    }

    /** Lets the drawer's slide run: time passes and the screen is drawn. */
    private static void settle(MainActivity main) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Thirty rounds of 50 ms give 1.5 s of looper time, each followed by a draw of the decor
        // view into a small bitmap, which drives the drawer's scroll steps.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    private static Intent started(MainActivity main) {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk the starts
        // in order and give null once none is left.
        return shadowOf(main).getNextStartedActivity();
    }
}
