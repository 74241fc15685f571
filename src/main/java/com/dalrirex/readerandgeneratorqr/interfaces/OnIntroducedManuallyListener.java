package com.dalrirex.readerandgeneratorqr.interfaces;

/**
 * Receives the code the user typed in ScanActivity's manual entry dialog.
 */
public interface OnIntroducedManuallyListener {
    void onIntroducedManually(String code);
}
