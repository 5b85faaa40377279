package com.briledor.sistersdayphotoframes.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import com.briledor.sistersdayphotoframes.MyConstants;
import com.briledor.sistersdayphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    static MainActivity openWithPhoto(boolean fromCamera) throws IOException {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream output = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, output);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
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
        assertEquals(20, photoShown(activity).getWidth());
        assertEquals(40, photoShown(activity).getHeight());
        ImageView frame = activity.findViewById(R.id.frameImageView);
        assertEquals(R.drawable.frame_0, shadowOf(frame.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void galleryPhotoKeepsItsOrientation() throws IOException {
        assertEquals(40, photoShown(openWithPhoto(false)).getWidth());
    }
}
