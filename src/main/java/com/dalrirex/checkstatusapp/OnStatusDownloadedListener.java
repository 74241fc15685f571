package com.dalrirex.checkstatusapp;

public interface OnStatusDownloadedListener {
    /**
     * The app may go on. statusApp is null when the server could not be reached.
     */
    void onStatusDownloaded(StatusApp statusApp);
}
