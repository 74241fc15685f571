/*
 * Callback passing the Integer result of a premium car insert to onInsertUbicationCar.
 */
package com.dalrirex.findmycar.interfaces;

public interface OnInsertUbicationPremiumCarListener {
    public void onInsertUbicationCar(Integer result);
}
