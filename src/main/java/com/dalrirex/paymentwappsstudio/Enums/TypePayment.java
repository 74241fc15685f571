/*
 * Enumerates payment methods, each constant carrying a lowercase string code that value() returns.
 */
package com.dalrirex.paymentwappsstudio.Enums;

import java.io.Serializable;

public enum TypePayment implements Serializable {
    CASH("cash"),
    PAYPAL("paypal"),
    CREDIT_CARD_WS("bankcard"),
    BANK_CARD("creditcard");

    private String value;
    TypePayment(String value) { this.value = value;}
    public String value() { return value;}
}
