/*
 * Callback reporting, as a Boolean, whether a subscription by days was inserted.
 */
package com.dalrirex.findmycar.interfaces;

public interface OnInsertNewSubscriptionByDaysListener {

    void onSubscriptionInserted(final Boolean result);
}
