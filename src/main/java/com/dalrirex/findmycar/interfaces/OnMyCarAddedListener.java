/*
 * Callback receiving the added ObjectCars together with an Integer result code.
 */
package com.dalrirex.findmycar.interfaces;

import com.dalrirex.findmycar.objects.ObjectCars;

public interface OnMyCarAddedListener {
    void onMyCarAdded(ObjectCars objectCars, Integer result);
}
