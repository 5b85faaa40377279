/*
 * Sets up app-wide state when the process starts and offers helpers that activities call. onCreate
 * stores the singleton and opens the default shared preferences. It then starts a
 * DownloadFileTask, makes sure a selected frame index exists, and initializes the ads SDK. The
 * frame and sticker helpers turn an index into a drawable name and look it up at run time, so they
 * depend on the preference that onCreate seeds and on drawables following the name pattern.
 */
package com.briledor.sistersdayphotoframes;

import static com.briledor.sistersdayphotoframes.MyConstants.REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE_Write;
import static com.briledor.sistersdayphotoframes.MyConstants.SELECTED_FRAME_KEY;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.huawei.hms.ads.HwAds;
import com.briledor.sistersdayphotoframes.utils.DownloadFileTask;

public class MyApplication extends Application {


    /**
     * Set in onCreate and handed out by getInstance, so callers rely on onCreate having run first.
     */
    private static MyApplication mInstance;
    public SharedPreferences sharedPreferences;


    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        DownloadFileTask task = new DownloadFileTask();
        task.execute();


        //check if there is frame selected
        if(sharedPreferences.getInt(SELECTED_FRAME_KEY, -1) == -1){
            sharedPreferences.edit().putInt(SELECTED_FRAME_KEY, 0).apply();
        }

        // The builder has no detections enabled, so this policy reports no VM violations.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        HwAds.init(this);
    }

    public static synchronized MyApplication getInstance()  {
        return mInstance;
    }




    /**
     * Returns true when the permission is already held or the device is below API 23, where it is
     * granted at install. Otherwise it starts a request, showing a rationale snackbar if the user
     * denied it before, and returns false. The answer arrives later in the activity's
     * onRequestPermissionsResult with code 2002.
     */
    public static Boolean hasWriteExternalStoragePermission(AppCompatActivity activityContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                activityContext.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (activityContext.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showRationalForRequest(activityContext, REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE_Write);
            } else {
                activityContext.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE_Write);
            }
            return false;
        } else {
            return true;
        }
    }


    // rationale is shown, when the user previously denied the request
    public static void showRationalForRequest(final AppCompatActivity activityContext, int req) {
        String[] permissions = null;
        String rationaleMessage = "";
        int duration = Snackbar.LENGTH_INDEFINITE;

        // Only the write-storage code sets a message and a permission list; the Grant action asks
        // again with the same request code.
        if (req == REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE_Write) {
            rationaleMessage = activityContext.getString(R.string.external_storage_permission_request_string);
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            duration = Snackbar.LENGTH_INDEFINITE;
        }

        final String[] finalPermissions = permissions;
        // LENGTH_INDEFINITE keeps the snackbar on the content view until the user acts or it is
        // dismissed.
        Snackbar.make(activityContext.findViewById(android.R.id.content),
                rationaleMessage,
                duration).setAction(R.string.grant,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activityContext.requestPermissions(finalPermissions, req);
                    }
                }).show();

    }

    public int currentFrame(){
        
        return (sharedPreferences.getInt(SELECTED_FRAME_KEY, 0));
    }
    
    
    public int currentFrameResourceID() {
        
        // For a stored index of 3 this looks up "frame_3"; getIdentifier returns 0 when no
        // drawable has that name.
        String frame = "frame_"+sharedPreferences.getInt(SELECTED_FRAME_KEY, 0);
        return getResources().getIdentifier(frame, "drawable", getPackageName());
        
    }
    
    /**
     * Thumbnail names add "_thumb", so frame 2 gives "frame_2_thumb"; a result of 0 means no such
     * drawable exists.
     */
    public int frameThumbResourceID(int frameNumber){
        String frame = "frame_"+frameNumber+"_thumb";
        return getResources().getIdentifier(frame, "drawable", getPackageName());
    }
    
    /**
     * Uses the same lookup for stickers, so 5 gives "sticker_5"; the thumb variant below adds
     * "_thumb".
     */
    public int stickerResourceID(int stickerNumber){
        String stickerDrawableName = "sticker_"+stickerNumber;
        return getResources().getIdentifier(stickerDrawableName, "drawable", getPackageName());
    }
    public int stickerThumbResourceID(int stickerNumber){
        String stickerThumbDrawableName = "sticker_"+stickerNumber+"_thumb";
        return getResources().getIdentifier(stickerThumbDrawableName, "drawable", getPackageName());
    }
    

}
