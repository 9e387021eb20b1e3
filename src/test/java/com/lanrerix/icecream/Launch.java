/*
 * Prints each event of a run, then each file in DisplayMedia with its size; the player id defaults
 * to lobby, and the servers run unless the servers property is exactly off.
 */
package com.lanrerix.icecream;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start command (see README): runs the launcher activity for -DplayerId=ID against the
 * stand-ins of stubs/ (none with -Dservers=off) and prints what a user would see. Its name keeps it
 * out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        AppRun run = AppRun.launch(System.getProperty("playerId", "lobby"),
                !"off".equals(System.getProperty("servers")));
        run.seen.forEach(System.out::println);
        System.out.println("DisplayMedia/:");
        File[] files = run.media().listFiles();
        // listFiles gives null when the folder is missing, so nothing is listed then.
        for (File file : files == null ? new File[0] : files) {
            System.out.println("  " + file.getName() + "  " + file.length() + " bytes");
        }
    }
}
