/*
 * Callback with no arguments, invoked when the premium update button is pressed.
 */
package com.dalrirex.findmycar.interfaces;

public interface OnButtonUpdatePremiumListener {
    public void onButtonPremiumClick();
}
