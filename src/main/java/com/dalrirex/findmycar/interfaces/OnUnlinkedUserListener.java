/*
 * Callback reporting the Integer result after a user is unlinked.
 */
package com.dalrirex.findmycar.interfaces;

public interface OnUnlinkedUserListener {
    void onUnlinkedUser(Integer result);
}
