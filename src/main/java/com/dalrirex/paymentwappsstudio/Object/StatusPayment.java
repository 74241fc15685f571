/*
 * Mutable holder pairing a TypePay with a protocol string, an order URL, a payment URL and a
 * realized flag. Every field starts as null or false and changes only through its setter, so
 * readers must handle nulls until the setters have run.
 */
package com.dalrirex.paymentwappsstudio.Object;

public class StatusPayment {
    private TypePay typePay = null;
    private String protocolPayment = null;
    private String orderURL = null;
    private String paymentURL = null;
    /**
     * A fresh instance reads as not realized until setPaymentRealized(true) is called.
     */
    private boolean isPaymentRealized = false;

    public TypePay getTypePay() {
        return typePay;
    }

    public void setTypePay(TypePay typePay) {
        this.typePay = typePay;
    }

    public String getProtocolPayment() {
        return protocolPayment;
    }

    public void setProtocolPayment(String protocolPayment) {
        this.protocolPayment = protocolPayment;
    }

    public String getOrderURL() {
        return orderURL;
    }

    public void setOrderURL(String orderURL) {
        this.orderURL = orderURL;
    }

    public String getPaymentURL() {
        return paymentURL;
    }

    public void setPaymentURL(String paymentURL) {
        this.paymentURL = paymentURL;
    }

    public boolean isPaymentRealized() {
        return isPaymentRealized;
    }

    public void setPaymentRealized(boolean paymentRealized) {
        isPaymentRealized = paymentRealized;
    }
}
