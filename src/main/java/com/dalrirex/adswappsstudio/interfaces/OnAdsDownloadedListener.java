package com.dalrirex.adswappsstudio.interfaces;

import com.dalrirex.adswappsstudio.objects.ObjectAds;

import java.util.ArrayList;

/**
 * Called on the main thread once the banner list download has ended, also when it failed (then
 * with an empty list).
 */
public interface OnAdsDownloadedListener {
    void onAdsDownloaded(ArrayList<ObjectAds> arrayAds);
}
