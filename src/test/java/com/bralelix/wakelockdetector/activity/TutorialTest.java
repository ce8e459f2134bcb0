/*
 * Checks the tutorial's four-page pager, its dot indicator and the USB debugging button on the
 * second page. page() finds a page among the pager's current children by its title text, because
 * the pager keeps only pages near the current item as children. resId() reads which drawable
 * resource an image was built from, so pictures and dots are compared by resource.
 */
package com.bralelix.wakelockdetector.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bralelix.wakelockdetector.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void fourPagesOfPictureAndTextWhoseDotsFollowAndSelectThePage() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        ViewGroup dots = tutorial.findViewById(R.id.viewPagerIndicator);
        assertEquals(4, dots.getChildCount());

        // Moving to each page and idling lets the pager lay the page out and update the dots; only
        // dot i uses coverflow_on.
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            View page = page(tutorial, i);
            assertEquals(tutorial.pageImages[i], resId((ImageView) page.findViewById(R.id.imgImage)));
            for (int d = 0; d < 4; d++)
                assertEquals(d == i ? R.drawable.coverflow_on : R.drawable.coverflow,
                        resId((ImageView) dots.getChildAt(d)));
        }

        // Clicking a dot moves the pager to that page and lights its dot.
        dots.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.coverflow_on, resId((ImageView) dots.getChildAt(1)));
    }

    @Test
    public void usbButtonOpensDeveloperSettingsUntilDebuggingIsOn() {
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
        TutorialActivity tutorial = controller.get();
        // Page 1 is next to the first page, so the pager has already laid it out after setup.
        Button usb = page(tutorial, 1).findViewById(R.id.btnUsb);
        assertEquals(View.VISIBLE, usb.getVisibility());
        assertEquals(View.GONE, page(tutorial, 0).findViewById(R.id.btnUsb).getVisibility());
        assertEquals("USB Settings", usb.getText().toString());

        // Without activity checks the click starts developer settings. With checks on, no activity
        // resolves that intent, and the button shows a toast instead.
        usb.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
                shadowOf(tutorial).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        usb.performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());

        // Turning adb on and cycling the lifecycle makes the button read Already Enabled and
        // disables it.
        Settings.Secure.putInt(tutorial.getContentResolver(), "adb_enabled", 1);
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        usb = page(tutorial, 1).findViewById(R.id.btnUsb);
        assertEquals("Already Enabled", usb.getText().toString());
        assertFalse(usb.isEnabled());
    }

    /**
     * Throws when no child carries that title, so the page must be close enough to the current
     * item to be laid out.
     */
    private static View page(TutorialActivity tutorial, int position) {
        ViewGroup pager = tutorial.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (Device.text(pager.getChildAt(i), R.id.txtText).equals(tutorial.pageTitles[position]))
                return pager.getChildAt(i);
        throw new AssertionError("page " + position + " not shown");
    }

    private static int resId(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
