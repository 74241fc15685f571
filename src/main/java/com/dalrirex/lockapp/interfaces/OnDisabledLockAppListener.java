/*
 * Callback interface whose one method, onLockAppDisabled, takes no arguments.
 */
package com.dalrirex.lockapp.interfaces;

public interface OnDisabledLockAppListener {

    public void onLockAppDisabled();
}
