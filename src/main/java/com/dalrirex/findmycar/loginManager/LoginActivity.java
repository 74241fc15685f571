package com.dalrirex.findmycar.loginManager;

import com.dalrirex.findmycar.ParentActivity;

public class LoginActivity extends ParentActivity {
    /**
     * The screen to go back to after the login.
     */
    public static Class<?> beforeActivity;
}
