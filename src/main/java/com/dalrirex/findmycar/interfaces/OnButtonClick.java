/*
 * Callback with no arguments, invoked when a button is clicked.
 */
package com.dalrirex.findmycar.interfaces;

public interface OnButtonClick {
    void onButtonClick();
}
