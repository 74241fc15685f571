/*
 * Callback that reports a payment check as one boolean result.
 */
package com.dalrirex.paymentwappsstudio.Interfaces;

public interface OnCheckedPaymentListener {
    void onCheckedPayment(boolean result);
}
