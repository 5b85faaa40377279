package com.briledor.sistersdayphotoframes.utils;

import android.os.AsyncTask;

import com.briledor.sistersdayphotoframes.MyApplication;
import com.briledor.sistersdayphotoframes.MyConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves the selected frame as frame_<n>.png in the app's files folder when no drawable is bundled
 * for it and it has not been saved before. A failed download leaves no file behind.
 */
public class DownloadFileTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        MyApplication application = MyApplication.getInstance();
        // Bundled frames are never downloaded.
        if (application.currentFrameResourceID() != 0) {
            return null;
        }
        // The frame is read when the task runs, from the stored selection.
        int frameNumber = application.currentFrame();
        File file = new File(application.getFilesDir(), "frame_" + frameNumber + ".png");
        // A frame already saved is not fetched again.
        if (file.exists()) {
            return null;
        }
        // Writing to a .part file and renaming it means frame_n.png only ever appears whole.
        // showCurrentFrame trusts its mere existence.
        File partFile = new File(application.getFilesDir(), "frame_" + frameNumber + ".part");
        try (InputStream input = new URL(MyConstants.FRAME_ADDRESS + frameNumber + ".png").openStream();
             OutputStream output = new FileOutputStream(partFile)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // Removes the partial file so a failed download leaves nothing behind.
            partFile.delete();
            return null;
        }
        partFile.renameTo(file);
        return null;
    }
}
