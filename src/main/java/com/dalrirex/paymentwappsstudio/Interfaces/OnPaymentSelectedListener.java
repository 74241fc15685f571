/*
 * Callback that hands the implementer the selected payment as an int.
 */
package com.dalrirex.paymentwappsstudio.Interfaces;

public interface OnPaymentSelectedListener {
    void onPaymentSelected(int type);
}
