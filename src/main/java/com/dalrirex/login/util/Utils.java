/*
 * Offers a log helper gated by a Consts.SHOW_LOGS flag and a check that treats null, blank and
 * several placeholder strings as empty.
 */
package com.dalrirex.login.util;

import android.util.Log;

public class Utils {

    public static void logE(String TAG, String text) {
        if (Consts.SHOW_LOGS) {
            Log.e(TAG, text);
        }
    }

    public static boolean isStringNullOrEmpty(String string) {
        // True for null, for whitespace-only text, for the trimmed values "null", "undefined",
        // "0000-00-00" and "0000-00-00 00:00:00", and for the exact untrimmed "false"; for example
        // " null " gives true but " false " gives false.
        return string == null || "".equals(string.trim()) || " ".equals(string.trim()) || "null".equals(string.trim())
                || string.equals(false) || string.equals("false") || "undefined".equals(string.trim()) || "0000-00-00".equals(string.trim()) || "0000-00-00 00:00:00".equals(string.trim());
    }
}
