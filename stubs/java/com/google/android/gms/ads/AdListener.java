// Stand-in for play-services-ads 19.x, which is not served: only the members AdViewWapps calls.
package com.google.android.gms.ads;

/**
 * Banner events; every callback does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
