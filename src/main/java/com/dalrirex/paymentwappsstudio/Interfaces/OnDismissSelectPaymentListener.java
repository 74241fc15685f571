/*
 * Callback with no arguments for dismissing a payment selection.
 */
package com.dalrirex.paymentwappsstudio.Interfaces;

public interface OnDismissSelectPaymentListener {
    void onDismissSelectPayment();
}
