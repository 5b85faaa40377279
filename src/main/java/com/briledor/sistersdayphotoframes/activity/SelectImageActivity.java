/*
 * Lets the user pick a photo from the camera or the gallery, getting runtime permissions first,
 * and hands the chosen image to MainActivity. onCameraSelected and onGallerySelected check
 * permissions. When the permissions are granted they launch the camera or the picker at once;
 * otherwise they request the permissions or show a rationale snackbar, then return.
 * onRequestPermissionsResult resumes the same action on a grant, shows the rationale again, or
 * offers the settings screen when the system will no longer ask. onActivityResult turns the result
 * into a Uri and starts MainActivity. currentTempPhotoPath is the state shared between
 * createTempImageFile and onActivityResult.
 */
package com.briledor.sistersdayphotoframes.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.briledor.sistersdayphotoframes.MyConstants;
import com.briledor.sistersdayphotoframes.R;
import com.briledor.sistersdayphotoframes.utils.MyTools;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectImageActivity extends AppCompatActivity {
    /**
     * Each permission code routes its answer to one case in onRequestPermissionsResult. The
     * rationale snackbar requests again with the same code, so a later grant lands in the same
     * case.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 100;
    private static final int REQUEST_PERMISSION_SETTING = 200;
    public static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 102;

    /**
     * Absolute path of the file the camera writes to. It is set by createTempImageFile, read when
     * the camera result arrives, and null until a capture starts.
     */
    String currentTempPhotoPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        // savedInstanceState is null on a first launch, so the path is restored only after a
        // recreation.
        if (savedInstanceState != null) {
            currentTempPhotoPath = savedInstanceState.getString("currentTempPhotoPath");
        }

        LinearLayout cameraLayout = findViewById(R.id.cameraLayout);
        cameraLayout.setOnTouchListener(MyTools.shareButtonTouchListener);

        LinearLayout galleryLayout = findViewById(R.id.galleryLayout);
        galleryLayout.setOnTouchListener(MyTools.shareButtonTouchListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so a camera result still finds its file after the activity is recreated.
        outState.putString("currentTempPhotoPath", currentTempPhotoPath);
    }

    /**
     * Returns true when camera and storage are both granted, or below Android 6.0, where they are
     * granted at install. Otherwise it starts a request or a rationale and returns false, and the
     * capture continues only from onRequestPermissionsResult.
     */
    private boolean hasCameraAndStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals
            // PERMISSION_GRANTED only when both are granted. For example, camera granted and
            // storage denied gives 0 + -1 = -1.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) + ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The rationale flag is true for a permission that was denied earlier without
                // "don't ask again".
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //the user has denied before, explain why the permissions are needed
                    showRationalForRequest(MULTIPLE_PERMISSIONS_REQUEST_CODE);
                } else {
                    //request the permissions directly
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MULTIPLE_PERMISSIONS_REQUEST_CODE);
                }
                return false;
            }
        }
        return true;
    }

    public void onCameraSelected(View view) {
        if (hasCameraAndStoragePermissions()) {
            takeImageFromCamera();
        }
    }

    private void takeImageFromCamera() {
        // FEATURE_CAMERA_ANY covers front, back and external cameras. With none present, the toast
        // is shown and no file is created.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            Toast.makeText(this, getString(R.string.camera_not_available), Toast.LENGTH_SHORT).show();
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            // On IOException the toast is shown and photoFile stays null, so no camera intent is
            // started.
            photoFile = createTempImageFile();
        } catch (IOException ex) {
            Toast.makeText(this, "Error while creating a temporary file for captured image", Toast.LENGTH_SHORT).show();
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            // getUriForFile throws IllegalArgumentException unless this authority matches a
            // FileProvider declared for the app whose paths include the file. The content Uri lets
            // the camera app write into this app's file.
            Uri photoURI = FileProvider.getUriForFile(this, "com.briledor.sistersdayphotoframes.fileprovider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // REQUEST_CAMERA marks a camera result in onActivityResult. The image is written to
            // photoFile, and the result Intent carries no data.
            startActivityForResult(takePictureIntent, MyConstants.REQUEST_CAMERA);
        }
    }

    /**
     * Same pattern as onCameraSelected, but only the storage permission is needed.
     */
    public void onGallerySelected(View view) {
        if (hasExternalStoragePermission()) {
            getImageFromGallery();
        }
    }

    public void getImageFromGallery() {
        // REQUEST_GALLERY marks a gallery result. The picked image's Uri comes back in
        // data.getData().
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), MyConstants.REQUEST_GALLERY);
    }

    /**
     * Creates an empty file in the app's external Pictures folder. Its name is JPEG_, a
     * yyyyMMdd_HHmmss timestamp, an underscore, a number generated by createTempFile, and .jpg.
     */
    private File createTempImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path so the captured image can be read in onActivityResult
        currentTempPhotoPath = image.getAbsolutePath();

        return image;
    }

    /**
     * Returns true when storage write is granted or the device is below Android 6.0. Otherwise it
     * shows a rationale or requests directly, and the answer arrives under
     * EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE.
     */
    public Boolean hasExternalStoragePermission() {
        Boolean isGranted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;

                //the user has denied before, explain why the permission is needed
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showRationalForRequest(EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                }
            }
        }

        return isGranted;
    }

    /**
     * Shows an indefinite snackbar whose Grant action requests the permissions for req again,
     * under the same code. The two permission codes of this class are the ones that map to a
     * message and a permission list.
     */
    public void showRationalForRequest(final int req) {
        String[] finalPermissions = null;
        String message = "";

        if (req == EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {

            message = getString(R.string.external_storage_permission_request_string);
            finalPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else if (req == MULTIPLE_PERMISSIONS_REQUEST_CODE) {
            message = getString(R.string.camera_permission_request_string);
            finalPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        // Copied into a final local because the anonymous listener can capture only final or
        // effectively final variables, and finalPermissions is reassigned above.
        final String[] permissions = finalPermissions;
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.grant, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermissions(permissions, req);
                    }
                }).show();
    }


    /**
     * Used once a permission can no longer be requested from inside the app. Its action opens this
     * app's details page in system settings, where the user can grant the permission by hand.
     */
    public void showSettings() {
        Snackbar.make(findViewById(android.R.id.content), R.string.app_settings_message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.goto_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Build intent that displays the App settings screen.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // ACTION_APPLICATION_DETAILS_SETTINGS picks the app from a package: Uri
                        // built from this app's package name.
                        Uri uri = Uri.fromParts("package",
                                getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts false, so an empty grantResults, which the system delivers for an interrupted
        // request, counts as denied.
        boolean allGranted = false;
        switch (requestCode) {
            case EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    allGranted = true;

                if (!allGranted) {
                    boolean someDenied = false;
                    // A permission with no rationale after a denial means the user chose not to be
                    // asked again, so only settings can help. Otherwise the rationale is shown
                    // again.
                    for (String permission : permissions) {
                        if (!shouldShowRequestPermissionRationale(permission)) {
                            someDenied = true;
                            break;
                        }
                    }
                    if (someDenied) {
                        showSettings();
                    } else {
                        showRationalForRequest(EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
                    }
                } else {
                    // Granted, so the gallery pick that triggered the request continues.
                    getImageFromGallery();
                }
                break;
            case MULTIPLE_PERMISSIONS_REQUEST_CODE:
                // grantResults follows the requested order, camera then storage. With fewer than
                // two results, both flags are false.
                boolean cameraGranted = (grantResults.length >= 2) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                boolean storageGranted = (grantResults.length >= 2) && (grantResults[1] == PackageManager.PERMISSION_GRANTED);

                if (!cameraGranted || !storageGranted) {
                    boolean someDenied = false;
                    for (int i = 0; i < permissions.length; i++) {
                        // A granted permission has no rationale, so only the denied ones are asked.
                        if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            continue;
                        }
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            someDenied = true;
                            break;
                        }
                    }
                    if (someDenied) {
                        showSettings();
                    } else {
                        showRationalForRequest(MULTIPLE_PERMISSIONS_REQUEST_CODE);
                    }
                } else {
                    // Both granted, so the capture that triggered the request continues.
                    takeImageFromCamera();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean isFromCamera = false;
        Uri selectedImage = null;

        // REQUEST_GALLERY and REQUEST_CAMERA match getImageFromGallery and takeImageFromCamera.
        // Any other code, or a cancelled result, leaves selectedImage null and the activity stays
        // open.
        switch (requestCode) {
            case MyConstants.REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    selectedImage = data.getData();
                }
                break;
            case MyConstants.REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    isFromCamera = true;
                    // The result Intent is not used here, because with EXTRA_OUTPUT the camera
                    // writes to the temp file. Its path survives a recreation in the saved state.
                    selectedImage = Uri.fromFile(new File(currentTempPhotoPath));
                }
                break;
        }

        if (selectedImage != null) {
            Intent intent = new Intent(this, MainActivity.class);
            // MainActivity reads these two keys.
            intent.putExtra(MyConstants.SELECTED_IMAGE_URI_KEY, selectedImage);
            intent.putExtra(MyConstants.SELECTED_IMAGE_FROM_CAMERA_KEY, isFromCamera);
            startActivity(intent);
            // Removes this screen from the back stack, so Back from MainActivity does not return
            // here.
            finish();
        }
    }
}
