/*
 * Drives MainActivity under Robolectric with native graphics, so bitmaps are really encoded,
 * decoded and drawn. Each test opens the editor through openWithPhoto, presses buttons by their
 * label text and answers the started screens with receiveResult. The tests then check the frame,
 * the layers, the sticker dialog or the saved file. The save test also walks the permission path:
 * a denial shows the rationale Snackbar, and a grant writes one JPEG and offers it in a chooser.
 * openWithPhoto is package-visible so RemoteFramesTest can reuse it.
 */
package com.briledor.sistersdayphotoframes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briledor.sistersdayphotoframes.MyApplication;
import com.briledor.sistersdayphotoframes.MyConstants;
import com.briledor.sistersdayphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Writes a 40x20 JPEG whose EXIF says rotate 90, so the camera flag alone decides whether it
     * shows as 20x40 or 40x20. The file URI suits the path-based EXIF read in loadPhoto, and
     * setup() takes the activity through create, start and resume.
     */
    static MainActivity openWithPhoto(boolean fromCamera) throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream output = new FileOutputStream(photo)) {
            // A new ARGB_8888 bitmap is fully transparent, which JPEG stores as black.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, output);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes rewrites the file, so the orientation is on disk before the activity
        // reads it.
        exif.saveAttributes();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MyConstants.SELECTED_IMAGE_URI_KEY, Uri.fromFile(photo))
                .putExtra(MyConstants.SELECTED_IMAGE_FROM_CAMERA_KEY, fromCamera);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Bitmap photoShown(MainActivity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photoImageView)).getDrawable()).getBitmap();
    }

    @Test
    public void showsCameraPhotoUprightUnderTheCurrentFrame() throws IOException {
        MainActivity activity = openWithPhoto(true);
        // Width and height come out swapped by the 90-degree EXIF turn.
        assertEquals(20, photoShown(activity).getWidth());
        assertEquals(40, photoShown(activity).getHeight());
        ImageView frame = activity.findViewById(R.id.frameImageView);
        // Bundled frame_0 is expected when no frame has been picked, shown through the resource
        // branch of showCurrentFrame.
        assertEquals(R.drawable.frame_0, shadowOf(frame.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void galleryPhotoKeepsItsOrientation() throws IOException {
        // Same file and tag, but without the camera flag the tag is ignored.
        assertEquals(40, photoShown(openWithPhoto(false)).getWidth());
    }

    private static void tap(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views whose text equals the string resource and clicks the first, so the first
        // view carrying that label must be the button.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static ImageView newestLayer(MainActivity activity) {
        FrameLayout photoLayout = activity.findViewById(R.id.photoLayout);
        // Layers are appended to photoLayout, so the last child is the latest one.
        return (ImageView) photoLayout.getChildAt(photoLayout.getChildCount() - 1);
    }

    @Test
    public void framesButtonChangesTheFrame() throws IOException {
        MainActivity activity = openWithPhoto(false);
        tap(activity, R.string.frames);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FramesPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(MyConstants.FRAME_PICKER_REQUEST_CODE, picker.requestCode);

        // Replies as the picker would. Frame 2 has a bundled drawable, so it is shown from
        // resources and DownloadFileTask returns without downloading.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(MyConstants.FRAME_NUMBER_KEY, 2));
        assertEquals(2, MyApplication.getInstance().currentFrame());
        ImageView frame = activity.findViewById(R.id.frameImageView);
        assertEquals(R.drawable.frame_2, shadowOf(frame.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void textIsLaidScaledAndMovesWhenDragged() throws IOException {
        MainActivity activity = openWithPhoto(false);
        int layers = ((FrameLayout) activity.findViewById(R.id.photoLayout)).getChildCount();
        tap(activity, R.string.text);
        ShadowActivity.IntentForResult text = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextActivity.class.getName(), text.intent.getComponent().getClassName());

        // A cancelled result with null data must add no layer and must not throw.
        shadowOf(activity).receiveResult(text.intent, Activity.RESULT_CANCELED, null);
        assertEquals(layers, ((FrameLayout) activity.findViewById(R.id.photoLayout)).getChildCount());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 400x200 PNG, as TextActivity sends back, which should arrive scaled to 100 pixels
        // high.
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity).receiveResult(text.intent, Activity.RESULT_OK,
                new Intent().putExtra(MyConstants.TEXT_BITMAP_KEY, png.toByteArray()));
        // Runs pending main-thread work so the new layer is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView layer = newestLayer(activity);
        assertEquals(100, ((BitmapDrawable) layer.getDrawable()).getBitmap().getHeight());

        float x = layer.getX();
        float y = layer.getY();
        long now = SystemClock.uptimeMillis();
        // Down at (10,10), then a move to (60,40): the offset kept in addLayer should shift the
        // layer by (50,30).
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 40, 0));
        assertEquals(x + 50, layer.getX(), 0.01);
        assertEquals(y + 30, layer.getY(), 0.01);
    }

    @Test
    public void tappedStickerIsLaid() throws IOException {
        MainActivity activity = openWithPhoto(false);
        tap(activity, R.string.stickers);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // AlertDialog puts a custom view inside the appcompat custom frame, so the grid is that
        // frame's first child.
        GridView stickers = (GridView) ((FrameLayout) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals(MyConstants.TOTAL_STICKERS, stickers.getAdapter().getCount());
        // Position 139 must map to sticker_139, and the click must also dismiss the dialog.
        stickers.performItemClick(null, 139, 139);
        assertEquals(R.drawable.sticker_139, shadowOf(newestLayer(activity).getDrawable()).getCreatedFromResId());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void saveAsksPermissionThenWritesAndSharesTheFramedPhoto() throws IOException {
        // as on a device, the public folders lie in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        MainActivity activity = openWithPhoto(false);
        // No permission is granted yet, so the tap only requests it.
        tap(activity, R.string.save_and_share);
        assertEquals(MyConstants.REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE_Write,
                shadowOf(activity).getLastRequestedPermission().requestCode);

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The result is delivered by hand, and a denial must show the storage rationale Snackbar.
        activity.onRequestPermissionsResult(MyConstants.REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE_Write,
                storage, new int[]{PackageManager.PERMISSION_DENIED});
        // The Snackbar is posted to the main looper, so its text view exists only after idle.
        shadowOf(Looper.getMainLooper()).idle();
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.external_storage_permission_request_string), snackbar.getText().toString());

        // Granted on the app as well as reported in the result, so both agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(MyConstants.REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE_Write,
                storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.briledor.sistersdayphotoframes.fileprovider", uri.getAuthority());

        // Exactly one file: the denial saved nothing and the grant saved once.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        View photoLayout = activity.findViewById(R.id.photoLayout);
        // The JPEG has photoLayout's laid-out size, not the 40x20 of the photo.
        assertEquals(photoLayout.getWidth(), jpeg.getWidth());
        // the frame's border is drawn over the black photo
        int framePixel = BitmapFactory.decodeResource(activity.getResources(), R.drawable.frame_0).getPixel(0, 0);
        // Two pixels in from the left edge at mid-height; a tolerance of 8 per channel allows for
        // JPEG loss.
        int savedPixel = jpeg.getPixel(2, jpeg.getHeight() / 2);
        assertEquals(Color.red(framePixel), Color.red(savedPixel), 8);
        assertEquals(Color.blue(framePixel), Color.blue(savedPixel), 8);
    }
}
