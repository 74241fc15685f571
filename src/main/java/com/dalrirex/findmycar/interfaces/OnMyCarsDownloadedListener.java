/*
 * Callback receiving the downloaded list of ObjectCars together with an int result code.
 */
package com.dalrirex.findmycar.interfaces;

import com.dalrirex.findmycar.objects.ObjectCars;

import java.util.ArrayList;

public interface OnMyCarsDownloadedListener {
    void onMyCarsDownloaded(ArrayList<ObjectCars> listObjects, int result);
}
