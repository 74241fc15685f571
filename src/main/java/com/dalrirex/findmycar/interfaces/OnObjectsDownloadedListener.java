package com.dalrirex.findmycar.interfaces;

/**
 * Receives the result of a query on the server.
 */
public interface OnObjectsDownloadedListener {
    /**
     * action identifies the request. ConfigManager passes 1 with a null result.
     */
    public void onObjectsDownloaded(Object result, int action);
}
