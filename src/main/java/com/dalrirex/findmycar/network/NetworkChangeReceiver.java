/*
 * Reacts to any broadcast it is registered for by reading the current connectivity from
 * NetworkUtil and re-sending it as a local "service_network" broadcast, in the same shape
 * NetworkCallback sends, so listeners handle both sources alike.
 */
package com.dalrirex.findmycar.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrirex.findmycar.Util.Utils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The string form is only logged; listeners get the integer status.
        String status = NetworkUtil.getConnectivityStatusString(context);
        int status_connected = NetworkUtil.getConnectivityStatus(context);
        Utils.logE(this.getClass().getSimpleName(), "Status connected: " + status);

        Intent intent_service = new Intent("service_network");
        intent_service.putExtra("type", "network_changed");
        intent_service.putExtra("network_status", status_connected);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent_service);
    }
}
