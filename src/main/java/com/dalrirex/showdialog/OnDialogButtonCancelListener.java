/*
 * Declares one no-argument callback to run on a dialog's cancel action.
 */
package com.dalrirex.showdialog;

public interface OnDialogButtonCancelListener {
    void onDialogCancelListener();
}
