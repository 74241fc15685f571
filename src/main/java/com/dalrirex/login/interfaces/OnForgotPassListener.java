package com.dalrirex.login.interfaces;

public interface OnForgotPassListener {
    /**
     * The email typed to recover the password.
     */
    void onEmailIntroducedListener(String email);
}
