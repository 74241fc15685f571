// Stand-in for play-services-ads 19.x, which is not served: only the members AdViewWapps calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner size in dp; -1 width means full width and -2 height means automatic height.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The stand-in gives every adaptive banner the standard banner height of 50 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
