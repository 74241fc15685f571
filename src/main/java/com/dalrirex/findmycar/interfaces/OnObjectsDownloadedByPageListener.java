package com.dalrirex.findmycar.interfaces;

/**
 * Receives the result of a paged query on the server.
 */
public interface OnObjectsDownloadedByPageListener {
    /**
     * currentPag tells the caller which page the result is for.
     */
    public void onObjectsDownloadedByPage(Object result, int action, int currentPag);
}
