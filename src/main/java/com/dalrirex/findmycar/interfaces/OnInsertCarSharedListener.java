/*
 * Callback passing the Integer result of inserting a shared car.
 */
package com.dalrirex.findmycar.interfaces;

public interface OnInsertCarSharedListener {
    public void onInsertCarShared(Integer result);
}
