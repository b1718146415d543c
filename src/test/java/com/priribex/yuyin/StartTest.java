/*
 * Checks that startApp leaves backupAmr and out_mp3 folders in the app's external files directory,
 * and that the method channel answers, with check_manage_permission giving false at the default
 * SDK.
 */
package com.priribex.yuyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startMakesItsFoldersAndAnswersOnItsChannel() throws Exception {
        MainActivity activity = Start.startApp();

        assertTrue(new File(activity.getExternalFilesDir(null), "backupAmr").isDirectory());
        assertTrue(new File(activity.getExternalFilesDir(null), "out_mp3").isDirectory());
        assertEquals(false, Start.call(activity, "check_manage_permission", null));
    }
}
