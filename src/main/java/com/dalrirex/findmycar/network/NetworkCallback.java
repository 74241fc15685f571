/*
 * Tracks cellular and Wi-Fi networks through ConnectivityManager callbacks and turns each change
 * into a local "service_network" broadcast with type "network_changed". enable() must run before
 * disable(), because enable() fetches the ConnectivityManager that disable() uses. After
 * registration the system calls onAvailable and onLost, which keep the set of live networks
 * current. A network coming up reports NetworkUtil.TYPE_MOBILE whatever its transport, while a
 * loss reports TYPE_NOT_CONNECTED only once no tracked network is left.
 */
package com.dalrirex.findmycar.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrirex.findmycar.Util.Utils;

import java.util.HashSet;
import java.util.Set;

public class NetworkCallback extends ConnectivityManager.NetworkCallback {

    private final String TAG = this.getClass().getSimpleName();

    private ConnectivityManager connectivityManager;

    /**
     * Adding two transport types makes the request match a network that has either one, so Wi-Fi
     * and cellular networks are both reported.
     */
    private final NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();

    private Context context;

    /** The networks up now (callbacks come on one thread); a lost one leaves the others up. */
    private final Set<Network> networks = new HashSet<>();

    public NetworkCallback(Context context) {
        this.context = context;
    }

    public void enable() {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registering this same callback object a second time without unregistering it first makes
        // ConnectivityManager throw.
        connectivityManager.registerNetworkCallback(networkRequest, this);
        Utils.logE(TAG, "Escuchador de red inicializado");
    }

    public void disable() {
        connectivityManager.unregisterNetworkCallback(this);
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        networks.add(network);
        Utils.logE(TAG, "La red est\u00e1 disponible");
        Intent intent = new Intent("service_network");
        intent.putExtra("type", "network_changed");
        intent.putExtra("network_status", NetworkUtil.TYPE_MOBILE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        // Example: with Wi-Fi and cellular both up, losing Wi-Fi leaves one entry and the
        // broadcast still says TYPE_MOBILE; losing cellular next empties the set and gives
        // TYPE_NOT_CONNECTED.
        networks.remove(network);
        Utils.logE(TAG, "Se ha perdido la red");
        Intent intent = new Intent("service_network");
        intent.putExtra("type", "network_changed");
        intent.putExtra("network_status", networks.isEmpty() ? NetworkUtil.TYPE_NOT_CONNECTED : NetworkUtil.TYPE_MOBILE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        Utils.logE(TAG, "La red no est\u00e1 disponible");
    }
}
