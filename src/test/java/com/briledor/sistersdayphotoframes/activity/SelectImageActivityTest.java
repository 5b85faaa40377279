/*
 * Checks the screen that obtains a photo before the editor opens, from the gallery or the camera,
 * each behind its runtime permissions. Permissions and camera availability are set on the shadow
 * app and package manager before the activity is built. The picker and camera are answered with
 * receiveResult. Expected outcomes are an editor Intent carrying the photo URI, plus the
 * from-camera flag for camera photos, or else a Snackbar or Toast. Which Snackbar text appears
 * shows which branch a denial took.
 */
package com.briledor.sistersdayphotoframes.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.briledor.sistersdayphotoframes.MyConstants;
import com.briledor.sistersdayphotoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SelectImageActivityTest {
    /**
     * Storage is needed by both the gallery and the camera paths.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private SelectImageActivity open() {
        return Robolectric.buildActivity(SelectImageActivity.class).setup().get();
    }

    private static String snackbarText(Activity activity) {
        // A Snackbar is posted to the main looper, so it can be found only after idle.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text.getText().toString();
    }

    @Test
    public void galleryPickOpensEditorWithTheUri() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        SelectImageActivity activity = open();
        // With storage granted, the click goes straight to the gallery picker.
        activity.findViewById(R.id.galleryLayout).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Replies with the picked URI in getData, as a gallery does.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo, editor.getParcelableExtra(MyConstants.SELECTED_IMAGE_URI_KEY));
        // The screen finishes once the editor starts.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryWithoutPermissionRequestsThenExplainsOrSendsToSettings() {
        SelectImageActivity activity = open();
        activity.findViewById(R.id.galleryLayout).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Storage alone is requested, under code 100.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);

        // denied for good: no rationale is offered, so the settings Snackbar shows
        activity.onRequestPermissionsResult(100, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.app_settings_message), snackbarText(activity));

        // Once a rationale is allowed, the same denial shows the explanation instead of the
        // settings message.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        activity.onRequestPermissionsResult(100, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.external_storage_permission_request_string), snackbarText(activity));
    }

    @Test
    public void cameraWithoutCameraShowsToast() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, STORAGE);
        // Without a camera feature the click must warn with a Toast instead of starting a capture.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        SelectImageActivity activity = open();
        activity.findViewById(R.id.cameraLayout).performClick();
        assertEquals(activity.getString(R.string.camera_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraCaptureOpensEditorWithTheNewFile() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ActivityController<SelectImageActivity> controller = Robolectric.buildActivity(SelectImageActivity.class).setup();
        SelectImageActivity activity = controller.get();
        activity.findViewById(R.id.cameraLayout).performClick();

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera writes into this content URI, while the activity keeps the matching file path
        // in currentTempPhotoPath.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.briledor.sistersdayphotoframes.fileprovider", output.getAuthority());
        File photo = new File(activity.currentTempPhotoPath);
        // The file is created before the camera starts.
        assertTrue(photo.exists());
        assertTrue(output.getPath().endsWith(photo.getName()));

        // the editor still gets the photo when this screen was recreated while the camera was open
        activity = controller.recreate().get();
        // Delivered to the recreated instance with null data, so the photo path must survive
        // recreation, since the result carries no URI.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        // Passed on as a file URI, which suits the path-based EXIF read in MainActivity.
        assertEquals(Uri.fromFile(photo), editor.getParcelableExtra(MyConstants.SELECTED_IMAGE_URI_KEY));
        assertTrue(editor.getBooleanExtra(MyConstants.SELECTED_IMAGE_FROM_CAMERA_KEY, false));
    }

    @Test
    public void cameraWithoutPermissionsRequestsBoth() {
        SelectImageActivity activity = open();
        activity.findViewById(R.id.cameraLayout).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Camera and storage are asked for together in one request.
        assertEquals(SelectImageActivity.MULTIPLE_PERMISSIONS_REQUEST_CODE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, STORAGE}, request.requestedPermissions);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // One grant result for two permissions, with rationales allowed for both; the camera
        // explanation is expected.
        activity.onRequestPermissionsResult(SelectImageActivity.MULTIPLE_PERMISSIONS_REQUEST_CODE,
                request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.camera_permission_request_string), snackbarText(activity));
    }
}
