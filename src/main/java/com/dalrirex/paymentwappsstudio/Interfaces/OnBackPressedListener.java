/*
 * Callback for a back press that passes an int position.
 */
package com.dalrirex.paymentwappsstudio.Interfaces;

public interface OnBackPressedListener {
    void onBackPressed(int position);
}
