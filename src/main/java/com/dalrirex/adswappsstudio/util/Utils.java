/*
 * Logs errors only while Consts.SHOW_LOGS is true; otherwise does nothing.
 */
package com.dalrirex.adswappsstudio.util;

import android.util.Log;

public class Utils {

    public static void logE(String tag, String msg) {
        if (Consts.SHOW_LOGS) {
            Log.e(tag, msg);
        }
    }
}
