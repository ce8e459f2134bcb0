/*
 * Checks the install-as-system and remove-from-system actions, reached both from the drawer and
 * from the footer shown when there are no wake locks, by the toast each outcome leaves. Setting
 * rootshell.su to a missing file yields the no-root message, and leaving it unset yields the mount
 * error. system() flips FLAG_SYSTEM on the app's info to produce the already-system and not-system
 * answers. answer() clicks through the confirmation and waits for the toast, because the result
 * arrives only after the main thread has run.
 */
package com.bralelix.wakelockdetector.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.bralelix.wakelockdetector.full.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SystemAppTest {
    /**
     * Toast texts are compared exactly; the mount error ends with a newline.
     */
    static final String MOUNT_ERROR = "An error occured mounting system rw. Aborted\n";
    static final String NO_ROOT = "This action requires ROOT permission!";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Cleared after every test so that a failed assertion cannot leave the missing su path set
        // for later tests.
        System.clearProperty("rootshell.su");
    }

    @Test
    public void drawerInstallAsksThenRunsTheInstallerAndShowsItsResult() throws Exception {
        Device.use(Device.SAMPLE);
        View install = Device.startMain().findViewById(R.id.menuInstallAsSys);

        System.setProperty("rootshell.su", "/nonexistent/su");
        // Cancel runs nothing and shows no toast.
        assertNull(answer(install, AlertDialog.BUTTON_NEGATIVE));
        assertEquals(NO_ROOT, answer(install, AlertDialog.BUTTON_POSITIVE));
        System.clearProperty("rootshell.su");
        assertEquals(MOUNT_ERROR, answer(install, AlertDialog.BUTTON_POSITIVE));
        system(true);
        // With FLAG_SYSTEM set and su unset, install answers that the app is already a system app
        // instead of giving the mount error.
        assertEquals("It is already a system app", answer(install, AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void drawerRemoveAsksThenRunsTheRemovalAndShowsItsResult() throws Exception {
        Device.use(Device.SAMPLE);
        system(true);
        View remove = Device.startMain().findViewById(R.id.menuUninstallFromSys);

        System.setProperty("rootshell.su", "/nonexistent/su");
        assertNull(answer(remove, AlertDialog.BUTTON_NEGATIVE));
        assertEquals(NO_ROOT, answer(remove, AlertDialog.BUTTON_POSITIVE));
        System.clearProperty("rootshell.su");
        assertEquals(MOUNT_ERROR, answer(remove, AlertDialog.BUTTON_POSITIVE));
        // With the flag cleared, removal answers that the app is not a system app.
        system(false);
        assertEquals("It is not a system app", answer(remove, AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void emptyStatsShowFooterWhoseButtonsInstallUninstallAndOpenTutorial() throws Exception {
        File checkin = folder.newFile("checkin.txt");
        // Only a version line and a battery line with no wake locks, so main shows the empty-stats
        // footer.
        Files.write(checkin.toPath(), Arrays.asList("9,0,i,vers,19,150,X,X",
                "9,0,l,bt,0,7200000,3600000,7200000,3600000,0,0,0,0"));
        Device.use(checkin.getPath());
        MainActivity main = Device.startMain();
        assertEquals(View.VISIBLE, main.moreLayout.getVisibility());
        assertEquals(View.VISIBLE, main.rootersLayout.getVisibility());
        View install = main.moreLayout.findViewById(R.id.btnInstallSystem);

        install.performClick();
        // Only this first toast is awaited.
        Device.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(MOUNT_ERROR, ShadowToast.getTextOfLatestToast());
        system(true);
        install.performClick();
        assertEquals("It is already a system app", ShadowToast.getTextOfLatestToast());
        // With the flag still set, a missing su still yields the no-root message, so the root
        // check comes before the system-app check.
        System.setProperty("rootshell.su", "/nonexistent/su");
        install.performClick();
        assertEquals(NO_ROOT, ShadowToast.getTextOfLatestToast());

        main.moreLayout.findViewById(R.id.btnUninstall).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // Uninstall opens the system app details page for this package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:" + main.getPackageName()), settings.getData());
        main.moreLayout.findViewById(R.id.btnTutorial).performClick();
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void system(boolean on) {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // Sets or clears only the FLAG_SYSTEM bit and keeps the other flags.
        info.flags = on ? info.flags | ApplicationInfo.FLAG_SYSTEM : info.flags & ~ApplicationInfo.FLAG_SYSTEM;
    }

    /** Clicks the item, gives the confirmation's answer and returns the toast it leads to. */
    private static String answer(View item, int button) throws InterruptedException {
        // Both shadows are reset so the latest dialog and toast come from this click; a cancel
        // therefore returns null.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        item.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The idle lets the button's main-thread work run. Only a confirmed action is awaited,
        // because cancel shows no toast.
        shadowOf(Looper.getMainLooper()).idle();
        if (button == AlertDialog.BUTTON_POSITIVE)
            Device.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
