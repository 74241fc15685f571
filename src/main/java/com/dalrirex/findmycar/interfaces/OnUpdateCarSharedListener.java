/*
 * Callback passing the Integer result of updating a shared car.
 */
package com.dalrirex.findmycar.interfaces;

public interface OnUpdateCarSharedListener {
    public void onUpdateCarShared(Integer result);
}
