// Stand-in for the ads SDK's banner: a plain labelled box of the banner's size that loads nothing.
package com.huawei.hms.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;

public class BannerView extends TextView {
    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
    }

    /**
     * The ad slot id is ignored here, whereas the SDK banner uses it to request ads.
     */
    public void setAdId(String adId) {
    }

    public void setBannerAdSize(BannerAdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinHeight((int) (size.getHeight() * density));
        if (size.getWidth() > 0) {
            setMaxWidth((int) (size.getWidth() * density));
        }
    }

    public void loadAd(AdParam adParam) {
    }
}
