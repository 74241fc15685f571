/*
 * Callback reporting the Integer result after the user's cars are deleted.
 */
package com.dalrirex.findmycar.interfaces;

public interface OnMyCarsDeletedListener {
    public void onMyCarsDeleted(Integer result);
}
