/*
 * Callback taking a TypePay, a Boolean status that may be null, and an int type.
 */
package com.dalrirex.paymentwappsstudio.Interfaces;

import com.dalrirex.paymentwappsstudio.Object.TypePay;

public interface OnPaymentRealicedListener {
    public void onPaymentRealiced(TypePay typePay, Boolean status, int type);
}
