/*
 * Callback interface whose one method, onActivityClosed, takes no arguments.
 */
package com.dalrirex.lockapp.interfaces;

public interface OnActivityConfiguredClosedListener {

    void onActivityClosed();
}
