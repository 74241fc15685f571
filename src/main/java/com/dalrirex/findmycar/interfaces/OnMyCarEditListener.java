/*
 * Callback receiving the edited ObjectCars together with an Integer result code.
 */
package com.dalrirex.findmycar.interfaces;

import com.dalrirex.findmycar.objects.ObjectCars;

public interface OnMyCarEditListener {
    public void onMyCarEdited(ObjectCars myCar, Integer result);
}
