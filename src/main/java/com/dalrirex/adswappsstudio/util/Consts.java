package com.dalrirex.adswappsstudio.util;

public class Consts {

    /**
     * Global switch for Utils.logE; AdViewWapps.setDebugMode sets it.
     */
    public static boolean SHOW_LOGS = false;
}
