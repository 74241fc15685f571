/*
 * Reads and writes boolean and string settings in the app-private preferences file
 * "config_alert_messages".
 */
package com.dalrirex.lib.alertmessages.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceMessagesManager {

    private String TAG = PreferenceMessagesManager.class.getSimpleName();

    SharedPreferences pref;
    Context context;
    SharedPreferences.Editor editor;

    private static final String PREF_NAME = "config_alert_messages";

    public PreferenceMessagesManager(Context ctx) {
        context = ctx;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // This one editor serves every write for the life of the object.
        editor = pref.edit();
    }

    public void addConfig(String key, boolean value) {
        editor.putBoolean(key, value);
        // commit writes synchronously, so a call on the main thread blocks it until the write
        // ends.
        editor.commit();
    }

    public void addConfig(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public boolean getConfigByKey(String key) {
        // Returns false when the key has never been stored.
        return pref.getBoolean(key, false);
    }

    public boolean getConfigByKeyWithDefault(String key, boolean defaultValue) {
        return pref.getBoolean(key, defaultValue);
    }

    public String getConfigByKeyString(String key) {
        // Returns null when the key has never been stored.
        return pref.getString(key, null);
    }
}
