package com.dalrirex.findmycar.Util;

import android.content.Context;

/**
 * The app's own preferences file.
 */
public class PreferenceManager {

    public PreferenceManager(Context context) {
    }
}
