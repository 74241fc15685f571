package com.dalrirex.findmycar.interfaces;

import com.anjlab.android.iab.v3.TransactionDetails;

/**
 * Receives the result of inserting a new subscription.
 */
public interface OnInsertNewSubscriptionListener {

    /**
     * Besides the outcome, passes on the duration, price, currency, billing transaction and
     * product id.
     */
    void onSubscriptionInserted(final Boolean result, final int duration, final Double price, final String currency, final TransactionDetails transactionDetails, final String productId);
}
