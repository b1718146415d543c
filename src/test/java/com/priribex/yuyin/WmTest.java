/*
 * Robolectric tests of the androidWm method. With a single image, the activity opens
 * DoodleActivity for request code 23, passing the path in DoodleParams. With several images, it
 * starts TestWM with the list. TestWM then opens the editor for each image in turn and finishes
 * after the last result. imageOf checks that an intent targets the editor and returns the image
 * path it carries.
 */
package com.priribex.yuyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.priribex.yuyin.wm.TestWM;

import cn.hzw.doodle.DoodleActivity;
import cn.hzw.doodle.DoodleParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WmTest {
    private static String imageOf(Intent doodle) {
        assertEquals(DoodleActivity.class.getName(), doodle.getComponent().getClassName());
        return ((DoodleParams) doodle.getSerializableExtra(DoodleActivity.KEY_PARAMS)).mImagePath;
    }

    @Test
    public void oneImageOpensTheEditorForResult23() throws Exception {
        MainActivity activity = Start.startApp();

        Start.call(activity, "androidWm", Map.of("imgList", List.of("/sdcard/a.png")));

        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(23, editor.requestCode);
        assertEquals("/sdcard/a.png", imageOf(editor.intent));
    }

    @Test
    public void severalImagesAreOpenedInTurnByTestWM() throws Exception {
        MainActivity activity = Start.startApp();
        List<String> images = List.of("/sdcard/a.png", "/sdcard/b.png", "/sdcard/c.png");

        Start.call(activity, "androidWm", Map.of("imgList", new ArrayList<>(images)));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestWM.class.getName(), started.getComponent().getClassName());
        assertEquals(images, started.getStringArrayListExtra("imgList"));
        // TestWM is built from the started intent so that it receives imgList; setup runs it
        // through creation, when it opens the editor for the first image.
        TestWM testWM = Robolectric.buildActivity(TestWM.class, started).setup().get();
        for (String image : images) {
            assertFalse(testWM.isFinishing());
            Intent editor = shadowOf(testWM).getNextStartedActivity();
            assertEquals(image, imageOf(editor));
            // Each RESULT_OK makes TestWM open the next image. After the third it is finishing,
            // while before each answer it must not be.
            shadowOf(testWM).receiveResult(editor, Activity.RESULT_OK, new Intent());
        }
        assertTrue(testWM.isFinishing());
    }
}
