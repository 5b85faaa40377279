package com.briledor.sistersdayphotoframes.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;

public class MyTools {

    /**
     * True on a large or xlarge screen.
     */
    public static boolean isTablet(Context context) {
        // The mask isolates the size bits. Sizes rise from small to xlarge, so >= covers large and
        // xlarge.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Shows the touched view as pressed while the finger is down. It returns false, so the view's
     * own click still fires.
     */
    public static final View.OnTouchListener shareButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    view.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                // Cancel also clears the pressed state when a parent takes over the gesture.
                case MotionEvent.ACTION_CANCEL:
                    view.setPressed(false);
                    break;
            }
            return false;
        }
    };
}
