/*
 * Callback receiving a downloaded result, an action code and the current page number.
 */
package com.dalrirex.findmycar.interfaces;

public interface OnObjectsDownloadedPaginatedListener {
    void onObjectsDownloadedPaginated(Object result, int action, int currentPag);
}
