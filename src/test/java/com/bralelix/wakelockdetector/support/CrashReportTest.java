/*
 * Robolectric tests for the crash report path. An uncaught exception reaches a CrashReportHandler,
 * which builds a text report and shows it in a non-cancelable dialog run by a CrashDialogThread.
 * Pressing the dialog's positive button starts an ACTION_SEND mail holding the report followed by
 * MainActivity's static recentLog, and then exits the process. Because the handler, the dialog
 * threads' loopers and recentLog are process-wide, tearDown restores the default handler and quits
 * every CrashDialogThread looper. The exit is caught by a temporary SecurityManager.
 */
package com.bralelix.wakelockdetector.support;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.bralelix.wakelockdetector.activity.Device;
import com.bralelix.wakelockdetector.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.security.Permission;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * The tests replace the process-wide default handler, directly or by starting the main screen,
     * so the handler in place beforehand is kept to be restored.
     */
    final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        // Each crash dialog runs its own looper thread, and quitting it ends that thread so it
        // does not outlive the test.
        for (Looper l : ShadowLooper.getAllLoopers())
            if (l.getThread() instanceof CrashDialogThread) l.quit();
    }

    @Test
    public void crashShowsReportOnItsOwnThreadAndSendMailsItWithRecentLogThenExits() throws Exception {
        Device.use(Device.SAMPLE);
        MainActivity main = Device.startMain();
        // The values are block counts: total 1_000_000, free 700_000, available 600_000. The
        // report multiplies by the 4096-byte block size and uses the available count, not the free
        // one.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 700_000, 600_000);
        // This line is expected at the very end of the mailed body.
        MainActivity.addLogMessage("dumpsys failed");
        // Clearing earlier dialogs means the wait below can only be ended by the crash dialog.
        ShadowAlertDialog.reset();

        Thread worker = new Thread(() -> { throw new IllegalStateException("boom"); });
        worker.start();
        // The worker's exception goes to the default handler. The dialog then appears on its own
        // thread after the worker has ended, so the test polls for it.
        worker.join();
        Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String report = shadowOf(dialog).getMessage().toString();
        assertEquals("Wakelock detector crashed", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(report, report.startsWith("Error Report collected on : "));
        // Each field is checked with a newline on both sides, which proves it sits on its own
        // line.
        for (String line : new String[] { "Locale: " + Locale.getDefault(), "Version: 1.0",
                "Package: " + main.getPackageName(), "Phone Model: " + Build.MODEL,
                "Android Version: " + Build.VERSION.RELEASE,
                "Total Internal memory: " + 4096L * 1_000_000, "Available Internal memory: " + 4096L * 600_000,
                "java.lang.IllegalStateException: boom" })
            assertTrue(line, report.contains("\n" + line + "\n"));
        assertTrue(report.endsWith("**** End of current Report ***"));
        // The dialog thread is found by its report so the test can wait for it to end after the
        // click.
        Thread dialogThread = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof CrashDialogThread && ((CrashDialogThread) t).report.toString().equals(report))
                .findFirst().get();

        boolean[] exited = new boolean[1];
        // The blocked exit throws on the dialog thread, and this no-op handler keeps that throw
        // from starting a second report.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            // Throwing here turns System.exit into a SecurityException, so the test JVM survives
            // while exited records that exit was called.
            @Override public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit blocked");
            }
        });
        try {
            try {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } catch (IllegalStateException threadEnded) {
                // The blocked exit may end the dialog's thread before the click dismisses it.
            }
            dialogThread.join(10000);
        } finally {
            // The manager is removed in finally so that a failed click or join does not leave
            // exits blocked for the rest of the run.
            System.setSecurityManager(null);
        }
        assertTrue(exited[0] && !dialogThread.isAlive());
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail body is the report, then one recent-log line per line, so the last log message
        // ends the body.
        assertTrue(body, body.contains(report) && body.endsWith("\ndumpsys failed"));
    }

    @Test
    public void reportWithoutVersionKeepsNextFieldOnItsOwnLine() throws Exception {
        Context gone = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            // No package named "gone" is installed, so the version lookup fails and its line is
            // replaced by the "Could not get Version information" message.
            @Override public String getPackageName() { return "gone"; }
        };
        new CrashReportHandler(gone).uncaughtException(Thread.currentThread(), new Error());
        Device.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String report = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The failure message must still end with a newline, or "Phone Model" would run onto it.
        assertTrue(report, report.contains("\nCould not get Version information for gone\nPhone Model: "));
    }

    @Test
    public void recentLogHoldsElevenLinesThenStartsAgainAndMainScreenEmptiesIt() throws Exception {
        for (int i = 1; i <= 11; i++)
            MainActivity.addLogMessage("line " + i);
        assertEquals(11, MainActivity.recentLog.size());
        MainActivity.addLogMessage("line 12");
        assertEquals(java.util.Arrays.asList("line 12"), MainActivity.recentLog);

        Device.use(Device.SAMPLE);
        // Starting the main screen empties the log.
        Device.startMain();
        assertTrue(MainActivity.recentLog.isEmpty());
    }
}
