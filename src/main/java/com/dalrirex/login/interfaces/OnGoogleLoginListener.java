package com.dalrirex.login.interfaces;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface OnGoogleLoginListener {
    /**
     * The account of the user signed in with Google.
     */
    void onLoginListener(GoogleSignInAccount account);
}
