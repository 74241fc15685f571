/*
 * Callback reporting, as a Boolean, whether subscription info was inserted.
 */
package com.dalrirex.findmycar.interfaces;

public interface OnInsertInfoSubscriptionListener {

    void onInfoSubscriptionInserted(final Boolean result);
}
