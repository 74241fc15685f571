/*
 * Handles boot-completed and reboot broadcasts. It reads every stored alarm from Realm and gives
 * each active one to a new AlarmReceiver, which arms it again, one-shot or per weekday.
 */
package com.dalrirex.findmycar.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.objects.ObjectAlarms;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;

/**
 * AlarmManager alarms are cleared on reboot. This schedules every active stored alarm again,
 * without toasts.
 */
public class SampleBootReceiver extends BroadcastReceiver {
    Realm realm;

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.logE("Reinicio: ", intent.getAction());
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())|| Intent.ACTION_REBOOT.equals(intent.getAction())) {
            realm = Realm.getDefaultInstance();
            RealmQuery<ObjectAlarms> query = realm.where(ObjectAlarms.class);
            ArrayList<ObjectAlarms> results = new ArrayList<>(query.findAll());
            if (results.size() > 0){
                for(ObjectAlarms alarm : results){
                    // Inactive alarms, such as dismissed one-shots, are not armed again.
                    if (alarm != null && alarm.isActive()){
                        new AlarmReceiver(context, alarm).setAlarm(false);
                    }
                }
            }
            // Closes only this instance; each AlarmReceiver opens its own default instance for
            // writing back dates.
            realm.close();
        }
    }
}
