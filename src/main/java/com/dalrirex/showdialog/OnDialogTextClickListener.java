/*
 * Declares one no-argument callback to run when a dialog's text is clicked.
 */
package com.dalrirex.showdialog;

public interface OnDialogTextClickListener {
    void onTextDialogClick();
}
