package com.dalrirex.login.util;

public class Consts {

    /**
     * Set through LoginView.setDebugMode; Utils.logE writes only while it is true.
     */
    public static boolean SHOW_LOGS = false;
}
