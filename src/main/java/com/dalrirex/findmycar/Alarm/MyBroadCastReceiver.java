/*
 * Relays broadcasts with the action "reminder_notification" into the app's LocalBroadcastManager
 * so that listeners registered there receive them; other actions are only logged.
 */
package com.dalrirex.findmycar.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrirex.findmycar.Util.Utils;

public class MyBroadCastReceiver extends BroadcastReceiver {
    private final String TAG = "MyBroadCastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.logE(TAG, "Recibido en BroadCastReceiver");

        if (intent.getAction().equals("reminder_notification")) {
            Utils.logE(TAG, "Recibido en BroadCastReceiver " + intent.getIntExtra("id_alarm_notification", -1));
            // The received intent is resent as it is, so extras such as id_alarm_notification
            // reach the local listeners.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

}
