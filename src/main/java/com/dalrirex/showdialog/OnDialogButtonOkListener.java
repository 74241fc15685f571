/*
 * Declares one no-argument callback to run on a dialog's OK action.
 */
package com.dalrirex.showdialog;

public interface OnDialogButtonOkListener {
    void onDialogOkListener();
}
