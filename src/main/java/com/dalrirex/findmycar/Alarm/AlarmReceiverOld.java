/*
 * Schedules a single daily-time alarm whose hour and minute are kept in the "prefs_alarm"
 * SharedPreferences instead of Realm. setAlarm arms the next occurrence of that time under one
 * fixed PendingIntent, enables SampleBootReceiver, saves the time and shows it in a toast.
 * isAlarmCreated and timeOfAlarmCreated read the saved time back. onReceive only logs. cancelAlarm
 * cancels this instance's PendingIntent and disables the boot receiver.
 */
package com.dalrirex.findmycar.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.Util.Utils;

import java.util.Calendar;
import java.util.Date;

public class AlarmReceiverOld extends WakefulBroadcastReceiver {
    /**
     * Static, so it is shared by every instance; it is set only in setAlarm, and until then
     * timeOfAlarmCreated returns null.
     */
    public static AlarmManager alarmMgr;
    /**
     * Per instance, so cancelAlarm cancels something only on an instance whose setAlarm has run.
     */
    private PendingIntent alarmIntent;
    private int hour;
    private int minutes;
    private Context context;

    public AlarmReceiverOld(Context context, int hour, int minutes) {
        this.hour = hour;
        this.minutes = minutes;
        this.context = context;
    }

    private static final String TAG = "Alarmreceiver";

    public AlarmReceiverOld() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Utils.logE("Alarma Ejecutada", "Ejecutada 2");

    }

    public void setAlarm() {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiverOld.class);
        // Request code 0 with flags 0 reuses the same PendingIntent on each call, so a new
        // setAlarm replaces the previous alarm.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        final Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.setTime(new Date());
        // Time is set on today's date; a time already passed moves to the same time tomorrow.
        calendar.set(Calendar.HOUR_OF_DAY, this.hour);
        calendar.set(Calendar.MINUTE, this.minutes);
        calendar.set(Calendar.SECOND, 0);
        // Example: 07:30 requested at 09:00 is already past, so it moves to 07:30 tomorrow.
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);


        alarmMgr.set(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), alarmIntent);
        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        SharedPreferences settingsAlarm = context.getSharedPreferences("prefs_alarm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settingsAlarm.edit();
        editor.putInt("hour", this.hour);
        editor.putInt("minutes", this.minutes);
        // commit writes synchronously, so timeOfAlarmCreated in the toast below already reads the
        // new hour and minutes.
        editor.commit();
        Toast.makeText(context, context.getResources().getString(R.string.created_alarm_at) + " " + timeOfAlarmCreated(), Toast.LENGTH_SHORT).show();
    }

    public boolean isAlarmCreated() {
        SharedPreferences settingsAlarm = context.getSharedPreferences("prefs_alarm", Context.MODE_PRIVATE);

        // The -1 defaults mean setAlarm never saved a time; cancelAlarm leaves these keys in
        // place.
        int hour = settingsAlarm.getInt("hour",-1);
        int minutes = settingsAlarm.getInt("minutes",-1);
        if (hour > -1 && minutes > -1)
            return true;
        else
            return false;
    }

    public String timeOfAlarmCreated() {
        String cadenaFormateada = null;
        if (alarmMgr!=null){
            SharedPreferences settingsAlarm = context.getSharedPreferences("prefs_alarm", Context.MODE_PRIVATE);
            // Defaults of 0 give "0 : 00"; saved values 9 and 5 give "9 : 05".
            int hour = settingsAlarm.getInt("hour",0);
            int minute = settingsAlarm.getInt("minutes",0);
            if (minute<10)
                cadenaFormateada = (""+hour+" : 0"+minute);
            else
                cadenaFormateada = (""+hour+" : "+minute);
        }
        return cadenaFormateada;
    }


    public void cancelAlarm(Context context) {
        if (alarmMgr != null && alarmIntent != null) {
            alarmMgr.cancel(alarmIntent);
            Utils.logE(TAG, "Alarma cancelada");
        }
        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // The boot receiver is disabled here without checking for other alarms.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }


}
