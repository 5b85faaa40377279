/*
 * Shows the selected frame and starts the photo flow. Each resume starts a DownloadFileTask and
 * displays the frame. The frame comes from a bundled drawable when currentFrameResourceID is
 * non-zero, or otherwise from a remote PNG named by the frame number. Tapping the frame opens
 * FramesPickerActivity; the picked number is saved to shared preferences and displayed the same
 * way.
 */
package com.briledor.sistersdayphotoframes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.briledor.sistersdayphotoframes.MyApplication;
import com.briledor.sistersdayphotoframes.MyConstants;
import com.briledor.sistersdayphotoframes.R;
import com.briledor.sistersdayphotoframes.utils.AppRater;
import com.briledor.sistersdayphotoframes.utils.DownloadFileTask;
import com.briledor.sistersdayphotoframes.utils.MyTools;
import com.squareup.picasso.Picasso;

public class SplashActivity extends AppCompatActivity {
    /**
     * Frame preview, set again on every resume and after each frame pick.
     */
    ImageView frameImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        frameImageView = findViewById(R.id.frameImageView);

        Button startButton = findViewById(R.id.startButton);
        startButton.setOnTouchListener(MyTools.shareButtonTouchListener);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, SelectImageActivity.class);
                startActivity(intent);
            }
        });

        //Show the rater if needed
        AppRater.app_launched(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        int selectedFrameNumber = MyApplication.getInstance().currentFrame();

        new DownloadFileTask().execute();

        int resourceID = MyApplication.getInstance().currentFrameResourceID();

        // Zero is never a valid resource ID, so here it means there is no bundled drawable.
        // Picasso then loads a URL ending in frame_<n>.png, for example frame_3.png for frame 3.
        if (resourceID != 0) {
            frameImageView.setImageDrawable(ContextCompat.getDrawable(this, resourceID));
        } else {
            String url = "https://frames.example/data/PhotoFrames/SistersDayPhotoFrames/frame_" + selectedFrameNumber + ".png";
            Picasso.with(MyApplication.getInstance()).load(url).into(frameImageView);
        }
    }

    public void frameImageViewTapped(View view) {
        Intent intent = new Intent(this, FramesPickerActivity.class);
        // The request code is checked in onActivityResult below.
        startActivityForResult(intent, MyConstants.FRAME_PICKER_REQUEST_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == MyConstants.FRAME_PICKER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A missing extra gives frame 0. The number is stored under SELECTED_FRAME_KEY
                // with apply(), which updates memory at once and writes to disk in the background.
                int selectedFrameNumber = intent.getIntExtra(MyConstants.FRAME_NUMBER_KEY, 0);

                //save selected frame to user default
                MyApplication.getInstance().sharedPreferences.edit().putInt(MyConstants.SELECTED_FRAME_KEY, selectedFrameNumber).apply();

                // Same display rule as in onResume, now for the newly picked frame.
                int resourceID = MyApplication.getInstance().currentFrameResourceID();

                if (resourceID != 0) {
                    frameImageView.setImageDrawable(ContextCompat.getDrawable(this, resourceID));
                } else {
                    String url = "https://frames.example/data/PhotoFrames/SistersDayPhotoFrames/frame_" + selectedFrameNumber + ".png";
                    Picasso.with(MyApplication.getInstance()).load(url).into(frameImageView);
                }
            }

        }
    }
}
