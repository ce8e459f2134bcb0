/*
 * Writes a checkin file with two apps and three wakelocks, loads it through Device.use, and checks
 * MainActivity's first list and its since text.
 */
package com.bralelix.wakelockdetector.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenStartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mainScreenListsTheRowsOfTheGivenCheckinFile() throws Exception {
        File checkin = folder.newFile("checkin.txt");
        Files.write(checkin.toPath(), Arrays.asList(
                "9,0,i,vers,19,150,X,X",
                "9,0,i,uid,10001,org.example.mail",
                "9,0,i,uid,10002,org.example.maps",
                "9,0,l,bt,0,7200000,3600000,7200000,3600000,0,0,0,0",
                "9,10001,l,wl,sync,0,f,0,0,0,60000,p,3,0,0,0,w,0",
                "9,10001,l,wl,push,0,f,0,0,0,30000,p,2,0,0,0,w,0",
                "9,10002,l,wl,gps,0,f,0,0,0,125000,p,9,0,0,0,w,0"));
        Device.use(checkin.getPath());

        MainActivity main = Device.startMain();

        // Rows add up per uid and sort by total: mail's 60000 and 30000 ms give 1 m 30 s and a
        // count of 3 + 2 = 5, below maps with 125000 ms, that is 2 m 5 s, and 9.
        assertEquals(Arrays.asList("org.example.maps | 2 m 5 s  | 9", "org.example.mail | 1 m 30 s  | 5"),
                Device.rows(main));
        // 7200000 ms is two hours, and whole hours print without minutes.
        assertEquals("Stats since: 2 h ", main.txtSince.getText().toString());
    }
}
