package com.briledor.sistersdayphotoframes.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.briledor.sistersdayphotoframes.MyApplication;
import com.briledor.sistersdayphotoframes.MyConstants;
import com.briledor.sistersdayphotoframes.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The editor: shows the photo that SelectImageActivity passed on with the current frame over it.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The longest side, in pixels, that a photo is decoded to.
     */
    private static final int MAX_PHOTO_SIZE = 2048;

    private ImageView photoImageView;
    private ImageView frameImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        photoImageView = findViewById(R.id.photoImageView);
        frameImageView = findViewById(R.id.frameImageView);

        Uri selectedImageUri = getIntent().getParcelableExtra(MyConstants.SELECTED_IMAGE_URI_KEY);
        boolean isFromCamera = getIntent().getBooleanExtra(MyConstants.SELECTED_IMAGE_FROM_CAMERA_KEY, false);
        photoImageView.setImageBitmap(loadPhoto(selectedImageUri, isFromCamera));

        showCurrentFrame();
    }

    /**
     * Draws the bundled frame drawable, else the file DownloadFileTask saved, else the frame from
     * its URL.
     */
    private void showCurrentFrame() {
        int frameNumber = MyApplication.getInstance().currentFrame();
        int resourceID = MyApplication.getInstance().currentFrameResourceID();
        File frameFile = new File(getFilesDir(), "frame_" + frameNumber + ".png");

        if (resourceID != 0) {
            frameImageView.setImageDrawable(ContextCompat.getDrawable(this, resourceID));
        } else if (frameFile.exists()) {
            frameImageView.setImageBitmap(BitmapFactory.decodeFile(frameFile.getPath()));
        } else {
            Picasso.with(this).load(MyConstants.FRAME_ADDRESS + frameNumber + ".png").into(frameImageView);
        }
    }

    /**
     * Decodes the photo no larger than MAX_PHOTO_SIZE, and turns a camera photo upright by its EXIF
     * orientation. Returns null when the photo can't be read.
     */
    private Bitmap loadPhoto(Uri uri, boolean isFromCamera) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream input = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(input, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PHOTO_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap photo;
            try (InputStream input = getContentResolver().openInputStream(uri)) {
                photo = BitmapFactory.decodeStream(input, null, options);
            }
            if (isFromCamera && photo != null) {
                int orientation = new ExifInterface(uri.getPath())
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
                if (degrees != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees);
                    photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                }
            }
            return photo;
        } catch (IOException e) {
            return null;
        }
    }
}
