package com.dalrirex.findmycar.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app configuration the server sends (ConfigManager), one preference per key.
 */
public class ConfigAppPreferences {
    private static final String PREF_NAME = "config_app";
    private final SharedPreferences pref;

    public ConfigAppPreferences(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void addConfig(String key, String value) {
        pref.edit().putString(key, value).apply();
    }
}
