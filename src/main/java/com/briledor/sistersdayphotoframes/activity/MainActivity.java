/*
 * Builds the framed picture: onCreate decodes the photo URI carried by its Intent, shrinking it
 * and, for camera shots, turning it upright, then draws the frame whose number MyApplication
 * reports. The Frames and Text buttons start other screens for a result. onActivityResult then
 * either stores the new frame number in the shared preferences, redraws it and starts
 * DownloadFileTask, or turns the returned PNG bytes into a layer. Stickers come from a dialog
 * grid, and every text or sticker is a draggable ImageView appended to photoLayout. Saving draws
 * photoLayout itself and runs only once the write-storage permission is granted.
 */
package com.briledor.sistersdayphotoframes.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.briledor.sistersdayphotoframes.MyApplication;
import com.briledor.sistersdayphotoframes.MyConstants;
import com.briledor.sistersdayphotoframes.R;
import com.briledor.sistersdayphotoframes.utils.DownloadFileTask;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The editor: shows the photo that SelectImageActivity passed on with the current frame over it,
 * lays texts and stickers on it that can be dragged, and saves and shares the result.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The longest side, in pixels, that a photo is decoded to.
     */
    private static final int MAX_PHOTO_SIZE = 2048;

    /**
     * Container whose on-screen size and drawing become the saved image; each layer is added to it
     * as a child.
     */
    private FrameLayout photoLayout;
    private ImageView photoImageView;
    private ImageView frameImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        photoLayout = findViewById(R.id.photoLayout);
        photoImageView = findViewById(R.id.photoImageView);
        frameImageView = findViewById(R.id.frameImageView);

        // May be a content URI from a picker or a file URI from the camera; openInputStream in
        // loadPhoto reads both schemes.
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
        // For frame 12 the cached file is frame_12.png in getFilesDir(), the same name
        // DownloadFileTask writes, and the remote image is FRAME_ADDRESS followed by 12.png.
        int frameNumber = MyApplication.getInstance().currentFrame();
        int resourceID = MyApplication.getInstance().currentFrameResourceID();
        File frameFile = new File(getFilesDir(), "frame_" + frameNumber + ".png");

        // A resource ID of 0 means no bundled drawable, which moves the choice on to the saved
        // file and then the network.
        if (resourceID != 0) {
            frameImageView.setImageDrawable(ContextCompat.getDrawable(this, resourceID));
        } else if (frameFile.exists()) {
            // The file exists only after a finished download, since DownloadFileTask writes to a
            // .part file and renames it into place last.
            frameImageView.setImageBitmap(BitmapFactory.decodeFile(frameFile.getPath()));
        } else {
            // Picasso loads asynchronously, so the frame appears some time after this method
            // returns.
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
            // The first pass reads only the width and height, so no pixels are allocated for a
            // large photo.
            options.inJustDecodeBounds = true;
            try (InputStream input = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(input, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits. A 5000x3000 photo gives 5000,
            // then 2500 at 2, then 1250 at 4, so it decodes near 1250x750. An unreadable stream
            // leaves outWidth and outHeight at -1, so the loop stops at 1 and the second decode
            // returns null.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PHOTO_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap photo;
            // A second stream is opened because the bounds pass consumed the first one.
            try (InputStream input = getContentResolver().openInputStream(uri)) {
                photo = BitmapFactory.decodeStream(input, null, options);
            }
            if (isFromCamera && photo != null) {
                // ExifInterface is given a file path, which fits the file URI that a camera photo
                // arrives as; gallery photos skip this block.
                int orientation = new ExifInterface(uri.getPath())
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                // Only the three plain rotations are handled; mirrored orientations and the
                // default map to 0 and leave the photo unchanged.
                int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                        : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                        : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
                if (degrees != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees);
                    // A 90 or 270 degree turn swaps the sides, so a 40x20 shot becomes 20x40; the
                    // filter flag smooths the resampled pixels.
                    photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
                }
            }
            return photo;
        } catch (IOException e) {
            // onCreate then sets a null bitmap, and no photo is shown.
            return null;
        }
    }

    /**
     * Takes a View so it can serve as a click handler; the picker's answer arrives in
     * onActivityResult under FRAME_PICKER_REQUEST_CODE.
     */
    public void framesButtonTapped(View view) {
        startActivityForResult(new Intent(this, FramesPickerActivity.class), MyConstants.FRAME_PICKER_REQUEST_CODE);
    }

    public void textButtonTapped(View view) {
        startActivityForResult(new Intent(this, TextActivity.class), MyConstants.REQUEST_TEXT);
    }

    public void stickersButtonTapped(View view) {
        GridView stickersGridView = new GridView(this);
        stickersGridView.setNumColumns(GridView.AUTO_FIT);
        // 56 dp per column, converted to pixels (112 px at density 2); AUTO_FIT places as many
        // columns as the dialog width allows.
        stickersGridView.setColumnWidth((int) (56 * getResources().getDisplayMetrics().density));
        stickersGridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return MyConstants.TOTAL_STICKERS;
            }

            @Override
            public Object getItem(int position) {
                // Items are looked up by position in getView and in the click listener, so no item
                // object is needed.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the grid's recycled ImageView when one is passed in, so scrolling through
                // TOTAL_STICKERS thumbnails does not build a new view for each.
                ImageView thumbImageView = convertView == null ? new ImageView(MainActivity.this) : (ImageView) convertView;
                thumbImageView.setImageResource(MyApplication.getInstance().stickerThumbResourceID(position));
                return thumbImageView;
            }
        });

        // The dialog is shown before the listener is set so that the click handler can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(stickersGridView).show();
        stickersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position picks the full-size sticker, not the thumbnail, as the layer.
                addLayer(ContextCompat.getDrawable(MainActivity.this, MyApplication.getInstance().stickerResourceID(i)));
                dialog.dismiss();
            }
        });
    }

    /**
     * Lays a text or sticker in the middle of the photo; it moves when dragged.
     */
    private void addLayer(Drawable drawable) {
        ImageView layer = new ImageView(this);
        layer.setImageDrawable(drawable);
        layer.setOnTouchListener(new View.OnTouchListener() {
            // Distance from the finger to the view's corner at touch-down, kept so the view does
            // not jump to the finger.
            private float offsetX;
            private float offsetY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Raw coordinates are screen-based, so moving the view does not shift them. A
                    // touch at raw (10,10) with the view at x gives offsetX = x - 10.
                    offsetX = view.getX() - event.getRawX();
                    offsetY = view.getY() - event.getRawY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // A move to raw (60,40) then puts the view at x + 50 and y + 30.
                    view.setX(event.getRawX() + offsetX);
                    view.setY(event.getRawY() + offsetY);
                }
                // Consuming every event, the down included, keeps the following move events coming
                // to this listener.
                return true;
            }
        });
        // Added last, so it draws over everything already in photoLayout, earlier layers included;
        // WRAP_CONTENT keeps the drawable's own size.
        photoLayout.addView(layer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void saveButtonTapped(View view) {
        // When the permission is missing nothing is saved here; the grant arrives later in
        // onRequestPermissionsResult, which saves then.
        if (MyApplication.hasWriteExternalStoragePermission(this)) {
            saveAndShare();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MyConstants.REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE_Write) {
            // An empty grantResults, as from an interrupted request, counts as a denial and shows
            // the rationale.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveAndShare();
            } else {
                MyApplication.showRationalForRequest(this, requestCode);
            }
        }
    }

    /**
     * Writes the photo with its frame, texts and stickers, as they are seen, to a JPEG in the
     * public Pictures folder and offers it through a share chooser.
     */
    private void saveAndShare() {
        // Output pixels equal photoLayout's on-screen pixels, with layers where they were dragged.
        // The layout must already be laid out, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(photoLayout.getWidth(), photoLayout.getHeight(), Bitmap.Config.ARGB_8888);
        photoLayout.draw(new Canvas(bitmap));

        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp keeps the names of separate saves apart.
        File file = new File(folder, "SistersDay_" + System.currentTimeMillis() + ".jpg");
        // Created before the stream opens, since FileOutputStream does not create missing folders.
        // A failure here surfaces as the IOException below.
        folder.mkdirs();
        try (FileOutputStream output = new FileOutputStream(file)) {
            // Quality 95 of 100; JPEG has no alpha channel, so transparent areas are stored as
            // black.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, output);
        } catch (IOException e) {
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // The authority must match the provider the app declares, and the folder must be among its
        // configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "com.briledor.sistersdayphotoframes.fileprovider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title gives the system's default chooser heading; the read grant lets the chosen
        // app open the content URI.
        startActivity(Intent.createChooser(shareIntent, null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen changes nothing, and its data may be null, so this check must stay
        // ahead of any extra being read.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == MyConstants.FRAME_PICKER_REQUEST_CODE) {
            // Falls back to frame 0 if the extra is missing.
            int selectedFrameNumber = data.getIntExtra(MyConstants.FRAME_NUMBER_KEY, 0);
            // apply updates the in-memory preferences at once, so showCurrentFrame and the task
            // both read the new number straight away.
            MyApplication.getInstance().sharedPreferences.edit().putInt(MyConstants.SELECTED_FRAME_KEY, selectedFrameNumber).apply();
            showCurrentFrame();
            // Runs in the background and returns early for bundled or already saved frames.
            new DownloadFileTask().execute();
        } else if (requestCode == MyConstants.REQUEST_TEXT) {
            byte[] png = data.getByteArrayExtra(MyConstants.TEXT_BITMAP_KEY);
            Bitmap textBitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
            // scaleDownBitmap with 100 brings a 400x200 text image back 100 pixels high.
            addLayer(new BitmapDrawable(getResources(), TextActivity.scaleDownBitmap(textBitmap, 100, this)));
        }
    }
}
