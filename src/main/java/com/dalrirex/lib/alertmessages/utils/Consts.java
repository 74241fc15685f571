package com.dalrirex.lib.alertmessages.utils;

public class Consts {
    /**
     * Set through AlertMessage.setupDebugMode. While false, Utils.logE prints nothing.
     */
    public static boolean SHOW_LOGS = false;
}
