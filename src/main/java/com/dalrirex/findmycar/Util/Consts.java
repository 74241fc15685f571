package com.dalrirex.findmycar.Util;

import java.util.Locale;

public class Consts {

    /**
     * The app's own token for requests made without a logged-in user.
     */
    public static final String ACCESS_TOKEN_PUBLIC = "YOUR_PUBLIC_ACCESS_TOKEN";

    /**
     * The logged-in user's token, renewed at every start.
     */
    public static String ACCESS_TOKEN_USER = null;

    /**
     * When true, notifications share one slot and each new one replaces the last.
     */
    public static boolean appendNotificationMessages = true;

    public static String getLanguageDevice() {
        return Locale.getDefault().getLanguage();
    }
}
