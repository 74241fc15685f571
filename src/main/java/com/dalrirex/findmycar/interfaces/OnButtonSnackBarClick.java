/*
 * Callback with no arguments, invoked when a snackbar's button is clicked.
 */
package com.dalrirex.findmycar.interfaces;

public interface OnButtonSnackBarClick {
    public void onButtonClick();
}
