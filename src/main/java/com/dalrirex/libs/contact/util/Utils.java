/*
 * Static helpers used by the contact library, none keeping state except the SHOW_LOGS flag, which
 * logE reads on every call. The text and email checks are pure functions of their argument, and
 * hideKeyboard acts on whichever view of the given activity holds focus.
 */
package com.dalrirex.libs.contact.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

public class Utils {

    /**
     * Set through Contact.setDebugMode; logE writes only while it is true.
     */
    public static boolean SHOW_LOGS = false;

    public static void logE(String TAG, String text) {
        if (SHOW_LOGS) {
            Log.e(TAG, text);
        }
    }

    public static boolean isStringNullOrEmpty(String string) {
        // Trims before comparing, so "  null " trims to "null" and returns true, while "nul"
        // returns false.
        return string == null || "".equals(string.trim()) || " ".equals(string.trim()) || "null".equals(string.trim());
    }

    public static boolean isValidEmail(String email) {
        String ePattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        return email != null && Pattern.compile(ePattern).matcher(email).matches();
    }

    /**
     * Closes the keyboard if it is open.
     */
    public static void hideKeyboard(Activity activity) {
        // With no focused view there is no window token to pass, so nothing is done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flags of 0 hide the keyboard even when it was opened explicitly.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
