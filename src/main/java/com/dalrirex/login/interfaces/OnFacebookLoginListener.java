package com.dalrirex.login.interfaces;

import org.json.JSONObject;

public interface OnFacebookLoginListener {
    /**
     * The user's Graph data (id, first_name, last_name, email and any additional fields), or
     * null if the request failed.
     */
    void onLoginListener(JSONObject me);
}
