/*
 * Callback receiving the updated ObjectUser together with an integer result code.
 */
package com.dalrirex.findmycar.interfaces;

import com.dalrirex.findmycar.objects.ObjectUser;

public interface OnDataUserUpdatedListener {
    void onUserUpdated(ObjectUser user, int result);
}
