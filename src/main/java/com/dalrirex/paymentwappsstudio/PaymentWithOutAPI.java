package com.dalrirex.paymentwappsstudio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalrirex.paymentwappsstudio.Interfaces.OnDismissSelectPaymentListener;
import com.dalrirex.paymentwappsstudio.Interfaces.OnPaymentSelectedListener;

/**
 * Lets the user choose a payment method in OnlySelectPaymentActivity without calling any payment
 * API: no payment is made here. Each method is offered only when activated with an ID, and the ID
 * of the chosen one is reported to the OnPaymentSelectedListener.
 */
public class PaymentWithOutAPI {

    /**
     * Static so OnlySelectPaymentActivity can reach them; the last listener set replaces earlier
     * ones.
     */
    private static OnPaymentSelectedListener onPaymentSelectedListener;
    private static OnDismissSelectPaymentListener onDismissSelectPaymentListener;

    private Context context;

    /**
     * -1 leaves the method hidden, as OnlySelectPaymentActivity reads it.
     */
    private int idPaypal = -1;
    private int idCreditCard = -1;
    private int idCash = -1;

    private String descriptionPaypal;
    private String descriptionCreditCard;
    private String descriptionCash;

    public PaymentWithOutAPI(Context context) {
        this.context = context;
    }

    /**
     * The description may hold HTML; null shows none.
     */
    public void activatePaypal(int id, String description) {
        idPaypal = id;
        descriptionPaypal = description;
    }

    public void activateCreditCard(int id, String description) {
        idCreditCard = id;
        descriptionCreditCard = description;
    }

    public void activateCash(int id, String description) {
        idCash = id;
        descriptionCash = description;
    }

    public void setOnPaymentSelectedListener(OnPaymentSelectedListener listener) {
        onPaymentSelectedListener = listener;
    }

    public void setOnDismissSelectPaymentListener(OnDismissSelectPaymentListener listener) {
        onDismissSelectPaymentListener = listener;
    }

    /**
     * Opens the chooser with the activated methods.
     */
    public void showSelectPayment() {
        Intent intent = new Intent(context, OnlySelectPaymentActivity.class);
        intent.putExtra(Consts.ACTIVE_PAYPAL, idPaypal);
        intent.putExtra(Consts.ACTIVE_CREDITCARD, idCreditCard);
        intent.putExtra(Consts.ACTIVE_CASH, idCash);
        intent.putExtra(Consts.DESC_PAYPAL, descriptionPaypal);
        intent.putExtra(Consts.DESC_CREDITCARD, descriptionCreditCard);
        intent.putExtra(Consts.DESC_CASH, descriptionCash);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Called by OnlySelectPaymentActivity with the ID of the chosen method.
     */
    public static void executeListenerSelectedPayment(int type) {
        if (onPaymentSelectedListener != null) {
            onPaymentSelectedListener.onPaymentSelected(type);
        }
    }

    /**
     * Called by OnlySelectPaymentActivity each time the chooser closes.
     */
    public static void executeOnDismissSelectPaymentListener() {
        if (onDismissSelectPaymentListener != null) {
            onDismissSelectPaymentListener.onDismissSelectPayment();
        }
    }
}
