// Stand-in for the ads SDK's banner sizes, in dp; 0 lets the banner take the width it is given.
package com.huawei.hms.ads;

public class BannerAdSize {
    public static final BannerAdSize BANNER_SIZE_SMART = new BannerAdSize(0, 50);
    public static final BannerAdSize BANNER_SIZE_300_250 = new BannerAdSize(300, 250);

    private final int width;
    private final int height;

    public BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
