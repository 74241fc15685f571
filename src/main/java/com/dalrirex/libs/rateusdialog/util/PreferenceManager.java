package com.dalrirex.libs.rateusdialog.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    //Name of the Preferences
    private static final String PREF_NAME = "config_rateus_dialog";
    //Config to show the dialogs
    public static final String SHOW_DIALOGS = "show_dialogs";
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    private String TAG = PreferenceManager.class.getSimpleName();

    /**
     * Constructor
     * @param context
     */
    public PreferenceManager(Context context){

        this.context = context;

        this.pref = this.context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        this.editor = pref.edit();
    }

    /**
     * This method is to add a boolean configuration to the shared preferences
     * @param key name of the preference
     * @param config value
     */
    public void addConfig(String key, boolean config) {
        editor.putBoolean(key, config);
        editor.commit();
    }

    /**
     * This method is to add a string configuration to the shared preferences
     * @param key name of the preference
     * @param config value
     */
    public void addConfig(String key, String config) {
        editor.putString(key, config);
        editor.commit();
    }

    /**
     * Get the config value
     * @param key
     * @return true if the field is enable in the preferences, else return false
     */
    public boolean getConfigByKey(String key){

        return pref.getBoolean(key, false);
    }

    /**
     * Get the config value
     * @param key
     * @return the stored value, or the default value if there is none
     */
    public boolean getConfigByKeyWithDefault(String key, boolean fefaultValue){

        return pref.getBoolean(key, fefaultValue);
    }

    public String getConfigByKeyString(String key){
        return pref.getString(key, null);
    }
}
