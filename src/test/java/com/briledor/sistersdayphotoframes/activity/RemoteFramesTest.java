/*
 * Checks frames that are not bundled: frame 12 is picked from SplashActivity, shown from the
 * network, saved as frame_12.png in the files folder, and then drawn from that file when the
 * editor opens. A second test selects frame 45 and runs DownloadFileTask directly, expecting that
 * neither the PNG nor the partial file remains. Both need the local frames server to be running.
 * The expected colour and file size come from the copies of its files under
 * stubs/frames-server/frames.
 */
package com.briledor.sistersdayphotoframes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.briledor.sistersdayphotoframes.MyApplication;
import com.briledor.sistersdayphotoframes.MyConstants;
import com.briledor.sistersdayphotoframes.R;
import com.briledor.sistersdayphotoframes.utils.DownloadFileTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * Frames past the bundled ones, from the frames server stand-in that stubs/frames-server/serve.sh
 * starts for the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteFramesTest {
    /**
     * Read through a relative path, so the tests must run from the module folder; the corner pixel
     * tells frame 12 apart in each check.
     */
    private static final int FRAME_COLOR =
            BitmapFactory.decodeFile("stubs/frames-server/frames/frame_12.png").getPixel(0, 0);

    private static Bitmap waitForFrame(Activity activity) throws InterruptedException {
        ImageView frameImageView = activity.findViewById(R.id.frameImageView);
        // Polls up to 200 times (about 10 seconds of real sleep), advancing the main looper 250 ms
        // each round so Picasso's result can be delivered. It stops once the frame view holds a
        // BitmapDrawable.
        for (int i = 0; i < 200 && !(frameImageView.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        return ((BitmapDrawable) frameImageView.getDrawable()).getBitmap();
    }

    @Test
    public void frameTwelveIsShownSavedAndDrawnInTheEditor() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        splash.findViewById(R.id.frameImageView).performClick();
        Intent picker = shadowOf(splash).getNextStartedActivity();
        // Paused around the result so that onActivityResult arrives between pause and resume.
        controller.pause();
        shadowOf(splash).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(MyConstants.FRAME_NUMBER_KEY, 12));
        controller.resume();

        assertEquals(FRAME_COLOR, waitForFrame(splash).getPixel(0, 0));

        File saved = new File(splash.getFilesDir(), "frame_12.png");
        // The download runs on a background thread, so this waits up to 10 seconds for the renamed
        // file.
        for (int i = 0; i < 200 && !saved.exists(); i++) {
            Thread.sleep(50);
        }
        // Equal length shows the whole file arrived and was renamed from its .part name.
        assertEquals(new File("stubs/frames-server/frames/frame_12.png").length(), saved.length());

        // Frame 12 is still selected, so the new editor can decode frame_12.png from the files
        // folder.
        MainActivity editor = MainActivityTest.openWithPhoto(false);
        assertEquals(FRAME_COLOR, ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.frameImageView))
                .getDrawable()).getBitmap().getPixel(0, 0));
    }

    @Test
    public void frameTheServerLacksLeavesNoFile() throws Exception {
        MyApplication.getInstance().sharedPreferences.edit().putInt(MyConstants.SELECTED_FRAME_KEY, 45).apply();
        // get() blocks until doInBackground has finished, so the checks see the final state.
        new DownloadFileTask().execute().get();
        assertFalse(new File(MyApplication.getInstance().getFilesDir(), "frame_45.png").exists());
        assertFalse(new File(MyApplication.getInstance().getFilesDir(), "frame_45.part").exists());
    }
}
