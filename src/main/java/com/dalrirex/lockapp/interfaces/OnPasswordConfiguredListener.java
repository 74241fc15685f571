/*
 * Callback interface whose one method, onPasswordConfigured, takes no arguments.
 */
package com.dalrirex.lockapp.interfaces;

public interface OnPasswordConfiguredListener {

    void onPasswordConfigured();

}
