/*
 * Callback reporting whether the user type was updated, together with a number of months.
 */
package com.dalrirex.findmycar.interfaces;

public interface OnUpdateTypeUserListener {
    void onTypeUserUpdated(Boolean inserted, int numMonths);
}
