/*
 * Follows the intro screen to the main screen and reports that screen as printed text and as a PNG
 * picture; it runs as a Robolectric test so that Maven's test runner can launch it.
 */
package com.bralelix.wakelockdetector.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bralelix.wakelockdetector.full.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Dtest=StartApp [-Dcheckin=FILE]), not a test: launches
 * the app's launcher as Android would on a device whose battery stats are FILE (default the sample
 * device), lets the intro hand over to the main screen and its first load finish, prints what the
 * main screen shows and writes its picture to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The checkin system property selects the stats file; without it the sample device is
        // used.
        Device.use(System.getProperty("checkin", Device.SAMPLE));
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The intro hands over by finishing itself, so once it is finishing its next activity has
        // been started.
        Device.await(intro::isFinishing);
        Intent next = shadowOf(intro).getNextStartedActivity();
        // Main is built from the intro's own intent, so it starts with whatever the intro put into
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Device.awaitLoad(main);

        // Prints the title, the stats-since line and the awake state, then one line per wake-lock
        // row, then the footer.
        System.out.println("== " + main.getTitle());
        System.out.println(Device.text(main.statsLayout, R.id.txt_stats_since));
        System.out.println(Device.text(main.statsLayout, R.id.txt_state_awake));
        for (String row : Device.rows(main))
            System.out.println(row);
        System.out.println(main.footerText.getText());

        // Drawing the decor view into an ARGB bitmap yields real pixels only because the class
        // sets NATIVE graphics mode.
        View decor = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        // PNG is lossless, so the quality value 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/main-screen.png");
    }
}
