/*
 * Hosts a four-page tutorial in a ViewPager. Page images and texts sit in two parallel arrays read
 * by TutorialPagerAdapter. A SimpleViewPagerIndicator is bound to the pager and populated after
 * the adapter is set. onResume asks the adapter to rebuild its pages, so the USB button shows the
 * current debugging setting after the user returns from system settings.
 */
package com.bralelix.wakelockdetector.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.bralelix.wakelockdetector.component.SimpleViewPagerIndicator;
import com.bralelix.wakelockdetector.full.R;

public class TutorialActivity extends BaseActivity {
    /**
     * Indexed in step with pageTitles. The adapter takes its page count from pageTitles, so the
     * two arrays must keep the same length.
     */
    int[] pageImages = {
            R.drawable.screen1,
            R.drawable.screen2,
            R.drawable.screen3,
            R.drawable.screen4
    };
    String[] pageTitles = {
            "Welcome to Wakelock detector Non-Root Workaround! \n "
                    + "This step requires you to connect your smart-phone to computer via USB cable.",
            "Now, You need to enable USB debugging in your phone's settings. Check below button.",
            "On the computer, by using Chrome browser, get WLD Unlocker by searching for 'Unlocker wakelock'",
            "If you see this screen on computer, you reached last step. \n "
                    + "Grant BATTERY_STATS (better option, you will see Thumbs Up if it worked) \n "
                    + "or Restart ADB in TCP mode. Then Run Wakelock detector!"
    };
    TutorialPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tutorial);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new TutorialPagerAdapter(this, getApplicationContext());
        viewPager.setAdapter(pagerAdapter);

        SimpleViewPagerIndicator indicator = (SimpleViewPagerIndicator) findViewById(R.id.viewPagerIndicator);
        indicator.setViewPager(viewPager);
        indicator.populate();
    }

    @Override
    protected void onResume() {
        // Because the adapter returns POSITION_NONE, this call makes the pager recreate every
        // page, which re-reads the adb setting.
        pagerAdapter.notifyDataSetChanged();

        super.onResume();
    }
}
