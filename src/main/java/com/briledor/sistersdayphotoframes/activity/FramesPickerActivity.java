/*
 * Shows a grid of frame thumbnails and returns the index of the one the user taps. onCreate first
 * computes the column count and cell width into MyConstants, then sets the grid columns and the
 * adapter. The adapter reads those values for every cell, so the calculation must run before the
 * adapter is attached. The grid has one cell per entry of MyConstants.locations, and each cell's
 * thumbnail is looked up by position through MyApplication. A banner ad is loaded at the bottom of
 * the screen.
 */
package com.briledor.sistersdayphotoframes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.HwAds;
import com.huawei.hms.ads.banner.BannerView;
import com.briledor.sistersdayphotoframes.MyApplication;
import com.briledor.sistersdayphotoframes.MyConstants;
import com.briledor.sistersdayphotoframes.R;
import com.briledor.sistersdayphotoframes.utils.MyTools;

public class FramesPickerActivity extends AppCompatActivity {
    

    private GridView gridView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames_picker);

        gridView = findViewById(R.id.framesGridView);


        calculate_NumberOfColumns_and_ThumbsWidth();
        gridView.setNumColumns(MyConstants.FRAME_GRID_COLUMNS);
        final ImagesGridViewAdapter adapter = new ImagesGridViewAdapter(FramesPickerActivity.this,R.layout.grid_item_frame);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                
                Intent intent = new Intent();
                // The grid position is the frame index; the caller receives it under
                // FRAME_NUMBER_KEY with RESULT_OK, and this screen closes.
                intent.putExtra(MyConstants.FRAME_NUMBER_KEY, i);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        HwAds.init(this);
        BannerView bottomBanner = findViewById(R.id.huawei_banner_view);
        bottomBanner.setAdId(getString(R.string.huawei_banner_ID_frame));
        bottomBanner.setBannerAdSize(BannerAdSize.BANNER_SIZE_SMART);
        AdParam adParam = new AdParam.Builder().build();
        bottomBanner.loadAd(adParam);

    }

    /**
     * Starts at 10 columns and drops one at a time until a cell is at least the target width,
     * which is 130 dp, or 250 dp on tablets. For example, a screen 1080 px wide at density 2.75
     * gives a 357.5 px target. 1080/3 = 360 is the first width that fits, so the grid gets 3
     * columns and an item width of 360 minus 27 px of spacing, which is 333.
     */
    private void calculate_NumberOfColumns_and_ThumbsWidth() {
        DisplayMetrics metrics = MyApplication.getInstance().getResources().getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float desiredThumbWidthInDP = 130;
        if (MyTools.isTablet(MyApplication.getInstance())){
            //if is a tablet
            desiredThumbWidthInDP = 250;
        }
        float desiredThumbWidthInPixels = desiredThumbWidthInDP * metrics.density;
        int columns = 10;
        float thumbWidth;
        while (true) {
            thumbWidth = screenWidth / columns;
            if (thumbWidth < desiredThumbWidthInPixels) {
                columns--;
            } else {
                break;
            }
        }
        MyConstants.FRAME_GRID_COLUMNS = columns;
        MyConstants.FRAMES_GRID_ITEM_WIDTH = (int)thumbWidth - (int) (10 * metrics.density);
    }

    class ImagesGridViewAdapter extends BaseAdapter {
        private Context context;
        private int layoutResourceId;

        public ImagesGridViewAdapter(Context context, int layoutResourceId) {
            super();
            this.context = context;
            this.layoutResourceId = layoutResourceId;
        }
        @Override
        public int getCount() {
            // The count comes from the length of locations (45 entries), not from the values in
            // it.
            return MyConstants.locations.length;
        }

        @Override
        public Object getItem(int position) {
            // No data object is needed, because the click listener works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a new cell only when the grid has none to recycle; the ViewHolder tag saves
            // repeating findViewById on reuse.
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Cells are 1.25 times taller than wide, so a 333 px width gives a height of 416 px.
            convertView.setLayoutParams(new AbsListView.LayoutParams(MyConstants.FRAMES_GRID_ITEM_WIDTH, (int) (MyConstants.FRAMES_GRID_ITEM_WIDTH*1.25)));

            int frameThumbResourceID = MyApplication.getInstance().frameThumbResourceID(position);
            // A frame with no "frame_<n>_thumb" drawable returns 0, and its cell is cleared so a
            // recycled cell does not show the thumbnail of a different frame.
            if (frameThumbResourceID != 0){
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, frameThumbResourceID));
            } else {
                holder.imageView.setImageDrawable(null);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView imageView;

        }


    }
}
