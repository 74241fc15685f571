package com.dalrirex.lockapp.util;

import android.util.Log;

/**
 * Clase Utils. Provée un método para mostrar mensajes de logs.
 */

public class Utils {
    /**
     * This is off by default, so logE prints nothing until it is set to true.
     */
    public static boolean SHOW_LOGS = false;

    /**
     * Muestra en el logcat un mensaje de error si SHOW_LOGS
     * está activado.
     *
     * @param tag nombre del componente que está usando este método.
     * @param msg mensaje de error.
     */
    public static void logE(String tag, String msg) {
        if (SHOW_LOGS) Log.e(tag, msg);
    }
}
