/*
 * Drives the splash screen and the frame picker through Robolectric, checking which frame is
 * stored and shown, where taps lead and when the rating prompt appears. Each launch call builds a
 * fresh SplashActivity, so within one test every call counts as another app start while
 * preferences written earlier stay in place. Robolectric starts no activity from an intent, so the
 * picker is built from the captured intent and its result is handed back to the splash by hand.
 */
package com.briledor.sistersdayphotoframes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.briledor.sistersdayphotoframes.MyApplication;
import com.briledor.sistersdayphotoframes.MyConstants;
import com.briledor.sistersdayphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent gives the activity the same action and categories as a start
        // from the home screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume, so whatever the activity does while starting, such
        // as counting the launch, is done before the caller asserts.
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static int shownResource(Activity activity) {
        ImageView frameImageView = activity.findViewById(R.id.frameImageView);
        // getCreatedFromResId gives the resource the drawable was loaded from, so the tests
        // compare R.drawable ids rather than pixels.
        return shadowOf(frameImageView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void appStartsOnSplashWithFrameZeroThenTheSavedFrame() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        SplashActivity splash = launch();
        // With no saved choice, the first start writes frame 0; the -1 default would come back if
        // nothing had been written.
        assertEquals(0, MyApplication.getInstance().sharedPreferences.getInt(MyConstants.SELECTED_FRAME_KEY, -1));
        assertEquals(R.drawable.frame_0, shownResource(splash));

        // apply updates the in-memory preferences at once, so the very next launch already reads
        // 4.
        MyApplication.getInstance().sharedPreferences.edit().putInt(MyConstants.SELECTED_FRAME_KEY, 4).apply();
        assertEquals(R.drawable.frame_4, shownResource(launch()));
    }

    @Test
    public void startButtonOpensSelectImage() {
        SplashActivity splash = launch();
        splash.findViewById(R.id.startButton).performClick();
        assertEquals(SelectImageActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedFrameIsSavedAndShown() {
        SplashActivity splash = launch();
        splash.findViewById(R.id.frameImageView).performClick();
        Intent pickerIntent = shadowOf(splash).getNextStartedActivity();
        FramesPickerActivity picker = Robolectric.buildActivity(FramesPickerActivity.class, pickerIntent).setup().get();

        GridView grid = picker.findViewById(R.id.framesGridView);
        assertEquals(MyConstants.locations.length, grid.getAdapter().getCount());
        // 320 px wide at density 1: 130 px thumbs fit twice, less 10 px of spacing
        assertEquals(2, grid.getNumColumns());
        assertEquals(150, MyConstants.FRAMES_GRID_ITEM_WIDTH);
        ImageView cell = grid.getAdapter().getView(5, null, grid).findViewById(R.id.imageView);
        assertEquals(R.drawable.frame_5_thumb, shadowOf(cell.getDrawable()).getCreatedFromResId());
        // a recycled cell of a frame with no thumbnail shows none
        cell = grid.getAdapter().getView(6, (android.view.View) cell.getParent(), grid).findViewById(R.id.imageView);
        assertNull(cell.getDrawable());

        grid.performItemClick(null, 3, 3);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent go to the splash as if returning from
        // startActivityForResult, and the splash then stores and shows frame 3.
        shadowOf(splash).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(3, MyApplication.getInstance().currentFrame());
        assertEquals(R.drawable.frame_3, shownResource(splash));
    }

    @Test
    public void tabletGetsWiderThumbs() {
        // Qualifiers apply to activities built afterwards, so the picker must be built under them
        // before the static column count is read.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-xlarge");
        Robolectric.buildActivity(FramesPickerActivity.class).setup();
        // 1280 px wide: 250 px thumbs fit five times
        assertEquals(5, MyConstants.FRAME_GRID_COLUMNS);
    }

    @Test
    public void rateDialogShowsOnceLaunchesAndDaysAreReached() {
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L;
        // Five earlier launches and a first launch three days ago: the next start is the sixth,
        // one short of the prompt.
        rater.edit().putLong("launch_count", 5).putLong("date_firstlaunch", threeDaysAgo).apply();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        // seventh launch: later closes it and it asks again
        launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling the main looper runs whatever the click posted before the next launch reads the
        // preferences.
        shadowOf(Looper.getMainLooper()).idle();
        // reset forgets earlier dialogs, so the following assertNull sees only dialogs from later
        // launches.
        ShadowDialog.reset();

        // too soon after the first launch
        rater.edit().putLong("date_firstlaunch", System.currentTimeMillis()).apply();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        rater.edit().putLong("date_firstlaunch", threeDaysAgo).apply();
        SplashActivity splash = launch();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button opens the store page for this package, and after it the app stops
        // asking.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.briledor.sistersdayphotoframes",
                shadowOf(splash).getNextStartedActivity().getDataString());
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noThanksNeverAsksAgain() {
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // A first launch 1 ms after the epoch is long past any day limit, and a count of 6 makes
        // this start the seventh.
        rater.edit().putLong("launch_count", 6).putLong("date_firstlaunch", 1).apply();
        launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // BUTTON_NEGATIVE is the refusal; unlike later, it ends the prompts for good.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
