/*
 * Callback receiving the Integer result of checking a user's premium status.
 */
package com.dalrirex.findmycar.interfaces;

public interface OnCheckPremiumUserListener {
    public void onCheckedPremiumUser(Integer result);
}
