/*
 * Static helpers for blank-string checks and for error logging gated by Consts.SHOW_LOGS.
 */
package com.dalrirex.lib.alertmessages.utils;

import android.util.Log;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * E.g. null, "", "   " and " null " return true; "false" returns false.
     */
    public static boolean isStringNullOrEmpty(String value) {
        return value == null || "".equals(value.trim()) || " ".equals(value.trim()) || "null".equals(value.trim());
    }

    public static void logE(String tag, String mensaje) {
        if (Consts.SHOW_LOGS) {
            Log.e(tag, mensaje);
        }
    }
}
