package com.dalrirex.adswappsstudio.interfaces;

/**
 * Events of the Google banner shown by AdViewWapps.
 */
public interface OnAdListener {
    void onAdClosed();

    void onAdFailedToLoad(String error);

    void onAdLeftApplication();

    void onAdOpened();

    void onAdLoaded();
}
