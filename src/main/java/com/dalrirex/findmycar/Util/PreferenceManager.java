package com.dalrirex.findmycar.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences file.
 */
public class PreferenceManager {
    private static final String PREF_NAME = "findmycar_preferences";
    private final SharedPreferences pref;

    public PreferenceManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
