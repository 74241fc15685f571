package com.dalrirex.lockapp.interfaces;

import android.app.Activity;

/**
 * Interfaz OnAppReopenedListener. Avisa cuando la aplicación
 * ha sido reabierta.
 */
public interface OnAppReopenedListener {

    /**
     * Método onAppReopened. Se llama al reabrir la aplicación.
     *
     * @param context activity reabierta.
     */
    public void onAppReopened(Activity context);

}
