package com.dalrirex.findmycar.TrackerActivity.interfaces;

/**
 * Receives the user's trackers (a list of ObjectDeviceTracker, or null), the reply's status and
 * the refresh interval in seconds.
 */
public interface OnTrackersDownloadedListener {
    void onTrackersDownloaded(Object result, int status, int timeToRefresh);
}
