package com.dalrirex.login.interfaces;

public interface OnLoginInsertListener {
    /**
     * The email and password typed in LoginEmailActivity.
     */
    void onLogedListener(String email, String pass);
}
