// Stand-in for the ads SDK, which no registry reached here serves: it starts nothing.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {

    public static void init(Context context) {
    }
}
