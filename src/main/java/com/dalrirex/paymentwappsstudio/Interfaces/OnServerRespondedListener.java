/*
 * Callback delivering a TypePay together with a StatusPayment holder and an int type code.
 */
package com.dalrirex.paymentwappsstudio.Interfaces;

import com.dalrirex.paymentwappsstudio.Object.StatusPayment;
import com.dalrirex.paymentwappsstudio.Object.TypePay;

public interface OnServerRespondedListener {
    public void onServerResponded(TypePay typePay, StatusPayment status, int type);
}
