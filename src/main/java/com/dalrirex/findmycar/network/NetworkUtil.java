/*
 * Maps Android's active network onto three codes, and onto a fixed English text for each code.
 */
package com.dalrirex.findmycar.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's current connection: Wi-Fi, mobile or none.
 */
public class NetworkUtil {
    /**
     * Returned when there is no active network or the active one is not connected.
     */
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // comes first.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) return TYPE_WIFI;
            // Any connected type other than Wi-Fi is reported as mobile, Ethernet included.
            return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * These texts are fixed English strings, not resources, so they are not translated.
     */
    public static String getConnectivityStatusString(Context context) {
        switch (getConnectivityStatus(context)) {
            case TYPE_WIFI:
                return "Wifi enabled";
            case TYPE_MOBILE:
                return "Mobile data enabled";
            default:
                return "Not connected to Internet";
        }
    }
}
