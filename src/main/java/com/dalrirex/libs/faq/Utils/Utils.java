package com.dalrirex.libs.faq.Utils;

import android.os.Build;
import android.text.Html;
import android.util.Log;

public class Utils {

    public static boolean isStringNullOrEmpty(String string) {
        return string == null || "".equals(string.trim()) || " ".equals(string.trim()) || "null".equals(string.trim());
    }

    public static void logE(String TAG, String text) {
        Log.e(TAG, text);
    }

    /**
     * Returns the text of an HTML fragment without its tags (entities decoded, line breaks kept).
     * A null text gives an empty one.
     */
    public static String delTagsFromHtml(String html) {
        if (html == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
        } else {
            return Html.fromHtml(html).toString().trim();
        }
    }
}
