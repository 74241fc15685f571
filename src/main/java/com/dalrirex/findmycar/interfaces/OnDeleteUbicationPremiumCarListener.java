/*
 * Callback passing the Integer result of a premium car delete request to onDeleteUbicationCar.
 */
package com.dalrirex.findmycar.interfaces;

public interface OnDeleteUbicationPremiumCarListener {
    public void onDeleteUbicationCar(Integer result);
}
