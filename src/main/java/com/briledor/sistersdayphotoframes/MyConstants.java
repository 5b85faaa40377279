/*
 * Holds shared preference keys, request codes and sizes used across the app. Most values are
 * final. The two grid fields are mutable and are filled at run time by the frames picker before
 * its adapter reads them.
 */
package com.briledor.sistersdayphotoframes;

public class MyConstants {

    public static final int REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE = 2001;
    public static final int REQUEST_CODE_FOR_PERMISSION_REQUEST_EXTERNAL_STORAGE_Write = 2002;



    public static final int REQUEST_GALLERY = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_TEXT = 3;

    public static final String SELECTED_IMAGE_FROM_CAMERA_KEY = "SELECTED_IMAGE_FROM_CAMERA_KEY";
    public static final String SELECTED_IMAGE_URI_KEY = "SELECTED_IMAGE_URI_KEY";
    public static final String TEXT_BITMAP_KEY = "TEXT_BITMAP_KEY";
    public static final String FRAME_NUMBER_KEY = "FRAME_NUMBER_KEY";
    public static final String SELECTED_FRAME_KEY = "SELECTED_FRAME_KEY";

    public static final int FRAME_PICKER_REQUEST_CODE = 700;

    /**
     * Holds 0 until FramesPickerActivity computes it from the screen width; the grid cells use it
     * for their width and height.
     */
    public static int FRAMES_GRID_ITEM_WIDTH;
    /**
     * Assigned together with FRAMES_GRID_ITEM_WIDTH in the same calculation, then passed to
     * GridView.setNumColumns.
     */
    public static int FRAME_GRID_COLUMNS;
    
    public static final int TOTAL_FRAME_IN_DRAWABLE = 6;
    public static final int TOTAL_STICKERS = 140;

    public static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static final int DAYS_UNTIL_PROMPT = 2; // Min number of days

    public static final String FRAME_ADDRESS ="https://frames.example/data/PhotoFrames/Owner/PhotoFrames/SistersDayPhotoFrames/frame_";

    // one entry per frame shown in the frames picker
    public static final int locations[]={
            1,1,2,1,
            1,1,1,1,
            1,1,1,1,
            1,1,1,1,
            1,3,1,1,
            1,1,1,1,
            1,1,1,1,
            1,1,1,1,
            1,1,1,1,
            1,1,1,1,
            1,1,1,1,
            1,
    };
    




}
