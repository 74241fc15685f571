/*
 * Schedules, delivers and cancels stored alarms with AlarmManager broadcasts that are sent back to
 * this same receiver class. An instance built with a context and an alarm does the scheduling. A
 * one-shot alarm is armed at its stored month, day and time. A repeating alarm gets one broadcast
 * per weekday through setAlarmRepeatByDays, after setAlarm has found which day comes first so that
 * only that day shows a toast. When a broadcast arrives, onReceive either handles the discard
 * action or opens AlarmActivity, through a NotificationUtils notification on Android P and newer
 * or by starting the activity directly on older versions. Scheduling enables SampleBootReceiver,
 * and cancelAlarm disables it once no stored alarm is active.
 */
package com.dalrirex.findmycar.Alarm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.Util.Utils;
import com.dalrirex.findmycar.notifications.NotificationUtils;
import com.dalrirex.findmycar.objects.ObjectAlarms;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Set by setAlarm, setAlarmRepeatByDays and cancelAlarm; timeOfAlarmCreated returns null until
     * one of them has run on this instance.
     */
    public AlarmManager alarmMgr;
    private ObjectAlarms alarm;
    private Context context;
    /**
     * Collects each PendingIntent this instance hands to AlarmManager.
     */
    private ArrayList<PendingIntent> alarmsIntent = new ArrayList<>();
    /**
     * Opened by the two-argument constructor and used to write a moved day and month back to the
     * alarm; it is null on instances made with the empty constructor.
     */
    private Realm realm;
    private static final String TAG = "Alarmreceiver";
    /**
     * Index in getRepeatDays of the earliest upcoming day, computed by setAlarm before it arms
     * each day. It stays -1 until then, so a direct setAlarmRepeatByDays call never shows a toast
     * for a non-negative position.
     */
    private int positionToShowToast = -1;

    public AlarmReceiver(Context context, ObjectAlarms alarm) {
        this.alarm = alarm;
        this.context = context;
        realm = Realm.getDefaultInstance();
    }

    /**
     * An instance made this way has no alarm, context or Realm, so only onReceive and cancelAlarm,
     * which take their context as a parameter, work on it.
     */
    public AlarmReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int idAlarm = intent.getIntExtra("id_alarm", -1);
        // Only setAlarmRepeatByDays adds this extra, so one-shot alarms arrive with -1.
        int dayToRepeat = intent.getIntExtra("day_to_repeat", -1);
        boolean fromDiscardAlarm = intent.getBooleanExtra("from_discard_alarm", false);
        Utils.logE(TAG, "Alarma recibida " + idAlarm);
        Utils.logE(TAG, "From Discard Alarm: " + fromDiscardAlarm);
        // Broadcast from the notification's discard action. The notification id equals the alarm
        // id, so it can be cancelled directly. The alarm is then stopped: a repeating one is armed
        // again (as AlarmActivity does), a one-shot one is marked inactive.
        if (fromDiscardAlarm && idAlarm != -1) {
            NotificationManager mNotify = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotify.cancel(idAlarm);
            cancelAlarm(context, idAlarm, false);
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<ObjectAlarms> realmQuery = realm.where(ObjectAlarms.class);
            realmQuery.equalTo("idAlarm", idAlarm);
            ObjectAlarms alarms = realmQuery.findFirst();
            if (alarms == null)
                return;
            if (alarms.getRepeatDays().size() > 0) {
                // A new instance is needed because this one has no alarm or Realm; setAlarm(false)
                // arms every repeat day again without a toast.
                new AlarmReceiver(context, alarms).setAlarm(false);
                return;
            }
            realm.beginTransaction();
            alarms.setActive(false);
            realm.insertOrUpdate(alarms);
            realm.commitTransaction();
            return;
        }
        if (idAlarm != -1) {
            Realm realm = Realm.getDefaultInstance();
            RealmQuery<ObjectAlarms> realmQuery = realm.where(ObjectAlarms.class);
            realmQuery.equalTo("idAlarm", idAlarm);
            ObjectAlarms alarms = realmQuery.findFirst();
            if (alarms != null) {
                // Build.VERSION_CODES.P is API 28; from there on the alarm screen is reached
                // through a notification instead of a direct activity start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Utils.logE(TAG, "MOstramos notificacion");

                    String dateHourCreated = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    Intent notificationIntent = new Intent(context, AlarmActivity.class);
                    notificationIntent.putExtra("id_alarm", idAlarm);
                    // Passing the day lets AlarmActivity tell a repeating alarm apart and arm it
                    // again on discard.
                    notificationIntent.putExtra("day_to_repeat", dayToRepeat);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    NotificationUtils mNotificationUtils = new NotificationUtils(context);
                    // setFlags replaces the flag added a few lines above, leaving NEW_TASK and
                    // CLEAR_TASK, so the alarm screen opens as the only activity of a fresh task.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

                    // The alarm id is used as the notification id, which the discard branch above
                    // cancels.
                    mNotificationUtils.showNotificationOfAlarm(idAlarm, context.getString(R.string.nav_parking_meter),
                            context.getString(R.string.text_alarm), dateHourCreated, notificationIntent, true, notification);
                } else {
                    Intent notificationIntent = new Intent(context, AlarmActivity.class);
                    Utils.logE(TAG, "Abrimos el Intent");

                    notificationIntent.putExtra("id_alarm", idAlarm);
                    notificationIntent.putExtra("day_to_repeat", dayToRepeat);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(notificationIntent);
                }

            } else {
                Utils.logE(TAG, "Alarma null");
            }
        } else {
            Utils.logE(TAG, "ID alarma no recibido");
        }

    }

    public void setAlarm(boolean showToast) {
        if (alarm != null) {
            if (alarm.getRepeatDays().size() > 0) {
                int i = 0;
                int positionUpcoming = 0;
                DateTime smallerDay = null;
                for (Integer day : alarm.getRepeatDays()) {

                    Calendar calendar = Calendar.getInstance();
                    // Setting DAY_OF_WEEK resolves to that weekday within the current Calendar
                    // week, which may already be past. For example, on a Wednesday, Monday (2)
                    // gives this week's Monday, which the search below skips.
                    calendar.set(Calendar.DAY_OF_WEEK, day);
                    calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
                    calendar.set(Calendar.MINUTE, alarm.getMinute());
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    DateTime alarmDateTime = new DateTime(calendar.getTimeInMillis());
                    DateTime nowDateTime = new DateTime(new Date());
                    Utils.logE(TAG, "Fecha alarma " + alarmDateTime);

                    // The first day takes smallerDay only if it is still ahead, and
                    // positionUpcoming stays 0 for it. Later days replace it only when ahead and
                    // earlier. Example: days [Mon, Fri], Wednesday 10:00, alarm 08:00 gives Monday
                    // past, Friday ahead, so position 1. If no day is ahead this week, the
                    // position stays 0.
                    if (i == 0 && !alarmDateTime.isBefore(nowDateTime)) {
                        smallerDay = alarmDateTime;
                    } else {
                        if (!alarmDateTime.isBefore(nowDateTime)) {
                            if (smallerDay == null || alarmDateTime.isBefore(smallerDay)) {
                                smallerDay = alarmDateTime;
                                positionUpcoming = i;
                            }
                        }
                    }
                    i++;
                }
                positionToShowToast = positionUpcoming;
                Utils.logE(TAG, "El día más pequeño es " + smallerDay + " y la posicion es: " + positionUpcoming);
                i = 0;
                // Each day gets its own PendingIntent; the index lets setAlarmRepeatByDays show
                // the toast only for the upcoming day.
                for (Integer day : alarm.getRepeatDays()) {
                    setAlarmRepeatByDays(day, showToast, i);
                    i++;
                }
            } else {
                int idAlarm = alarm.getIdAlarm();

                Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                alarmIntent.putExtra("id_alarm", idAlarm);
                // Sin flag porque intent no hay dia
                PendingIntent alarmPendingInt = PendingIntent.getBroadcast(context, idAlarm, alarmIntent, 0);
                alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Starting from now keeps the current year; only month, day, hour and minute come
                // from the stored alarm.
                Date alarmDate = new Date();

                DateTime alarmDateTime = new DateTime(alarmDate);
                alarmDateTime = alarmDateTime.withMonthOfYear(alarm.getMonth());
                alarmDateTime = alarmDateTime.withDayOfMonth(alarm.getDay());
                alarmDateTime = alarmDateTime.withHourOfDay(alarm.getHour());
                alarmDateTime = alarmDateTime.withMinuteOfHour(alarm.getMinute());
                alarmDateTime = alarmDateTime.withSecondOfMinute(0);

                // A time already passed (compared at minute precision) moves forward whole days to
                // the first one still ahead. Example: 08:00 today at 09:30 becomes 08:00 tomorrow,
                // and on 31 December a stored 1 January, taken in this year's past, becomes 1
                // January of next year. The new day and month are written back so the stored alarm
                // matches what was scheduled.
                if (alarmDateTime.isBefore(new DateTime(alarmDate).withSecondOfMinute(0))) {
                    // daysBetween counts whole days from the alarm time to now, and one more day
                    // puts it past now. For 08:00 against 09:30 the same day, 0 + 1 gives
                    // tomorrow.
                    alarmDateTime = alarmDateTime.plusDays(Days.daysBetween(alarmDateTime, new DateTime(alarmDate)).getDays() + 1);
                    // Relies on the realm field, so this branch needs an instance made with the
                    // two-argument constructor.
                    realm.beginTransaction();
                    alarm.setDay(alarmDateTime.getDayOfMonth());
                    alarm.setMonth(alarmDateTime.getMonthOfYear());
                    realm.insertOrUpdate(alarm);
                    realm.commitTransaction();
                }
                Utils.logE(TAG, "Alarma creada a las: " + alarmDateTime.toString());
                // RTC_WAKEUP fires at wall-clock time and wakes the device; arming the same
                // PendingIntent again replaces its earlier alarm.
                alarmMgr.set(AlarmManager.RTC_WAKEUP,
                        alarmDateTime.getMillis(), alarmPendingInt);
                alarmsIntent.add(alarmPendingInt);
                // Enabling the boot receiver lets SampleBootReceiver arm active alarms again after
                // a reboot; cancelAlarm disables it when none is active.
                ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
                PackageManager pm = context.getPackageManager();

                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                String timeLeft = timeLeftToAlarm(alarmDateTime.getMillis());
                if (!Utils.isStringNullOrEmpty(timeLeft) && showToast)
                    Toast.makeText(context, context.getString(R.string.alarm_remindered_at, timeLeft), Toast.LENGTH_LONG).show();
            }

        } else {
            Utils.logE(TAG, "Alarma nula");
        }

    }

    /*
        Esta función crea una alarma de tipo cada semana.
     */
    public void setAlarmRepeatByDays(int day, boolean showToast, int position) {
        // Arms a single broadcast for the next occurrence of the given weekday, not an
        // AlarmManager repeat; the following week is armed again when the alarm is discarded.
        if (alarm != null) {
            int idAlarm = alarm.getIdAlarm();
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.putExtra("id_alarm", idAlarm);
            alarmIntent.putExtra("day_to_repeat", day);
            // One request code per day (id + Calendar day), so every day keeps its own PendingIntent.
            PendingIntent alarmPendingInt = PendingIntent.getBroadcast(context, idAlarm + day, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar calendarAlarmDay = Calendar.getInstance();
            calendarAlarmDay.set(Calendar.DAY_OF_WEEK, day);
            calendarAlarmDay.set(Calendar.HOUR_OF_DAY, alarm.getHour());
            calendarAlarmDay.set(Calendar.MINUTE, alarm.getMinute());
            calendarAlarmDay.set(Calendar.SECOND, 0);
            calendarAlarmDay.set(Calendar.MILLISECOND, 0);

            Calendar calendarNow = Calendar.getInstance();
            DateTime alarmDateTime = new DateTime(calendarAlarmDay.getTimeInMillis());
            // A weekday already past in this week moves forward 7 days. For example, Monday 08:00
            // seen on a Wednesday becomes next Monday, and that date is written back to the alarm.
            if (alarmDateTime.isBefore(new DateTime(calendarNow.getTimeInMillis()))) {
                Utils.logE(TAG, "La fecha es anterior, añadimos 7 días");
                alarmDateTime = alarmDateTime.plusDays(7);
                realm.beginTransaction();
                alarm.setDay(alarmDateTime.getDayOfMonth());
                alarm.setMonth(alarmDateTime.getMonthOfYear());
                realm.insertOrUpdate(alarm);
                realm.commitTransaction();
            }
            Utils.logE(TAG, "Alarma creada a las " + alarmDateTime);

            alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmDateTime.getMillis(), alarmPendingInt);
            alarmsIntent.add(alarmPendingInt);
            ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            String timeLeft = timeLeftToAlarm(alarmDateTime.getMillis());
            if (timeLeft != null && !timeLeft.equals("")) {
                /**
                 * The position variable represent the next upcoming alarm.
                 */
                Utils.logE(TAG, "Show toast: " + showToast + " Position: " + positionToShowToast);
                // positionToShowToast comes from setAlarm, so among all days only the earliest one
                // toasts.
                if (showToast && position == positionToShowToast)
                    Toast.makeText(context, context.getString(R.string.alarm_remindered_at, timeLeft), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Joda counts whole days, whole hours mod 24 and whole minutes mod 60 between now and the
     * alarm. Example: 1 day, 3 h and 5 min ahead gives day 1, hr 3, mn 5, joined as "1 day, 3
     * hours and 5 minutes" in localized words. When the minute remainder is 0, the less_1_minute
     * string is appended in its place.
     */
    private String timeLeftToAlarm(Long alarmDateMillis) {
        Date now = new Date();
        DateTime alarmDate = new DateTime(alarmDateMillis);
        DateTime nowDate = new DateTime(now);

        Minutes m = Minutes.minutesBetween(nowDate, alarmDate);
        long mn = m.getMinutes() % 60;
        Hours h = Hours.hoursBetween(nowDate, alarmDate);
        long hr = h.getHours() % 24;
        Days d = Days.daysBetween(nowDate, alarmDate);
        Integer day = d.getDays();
        Utils.logE(TAG, "Tiempo restante: " + day + " dias, " + hr + " horas," + mn + " minutes");
        String leftTime = "";
        if (day > 0) {
            if (day > 1) {
                leftTime = leftTime + day + " " + this.context.getString(R.string.days) + ", ";
            } else {
                leftTime = leftTime + day + " " + this.context.getString(R.string.day) + ", ";
            }
        }
        if (hr > 0) {
            if (hr > 1) {
                leftTime = leftTime + hr + " " + this.context.getString(R.string.hours) + " " + this.context.getString(R.string.and) + " ";
            } else {
                leftTime = leftTime + hr + " " + this.context.getString(R.string.hour) + " " + this.context.getString(R.string.and) + " ";
            }
        }
        if (mn > 0) {
            if (mn > 1) {
                leftTime = leftTime + mn + " " + this.context.getString(R.string.minutes);
            } else {
                leftTime = leftTime + mn + " " + this.context.getString(R.string.minute);
            }
        } else {
            leftTime = leftTime + this.context.getString(R.string.less_1_minute);
        }


        return leftTime;
    }

    /**
     * Formats the stored time as "H : MM" with zero-padded minutes, e.g. 7 and 5 give "7 : 05". It
     * returns null when this instance has no alarm or has not yet set alarmMgr.
     */
    public String timeOfAlarmCreated() {
        String cadenaFormateada = null;
        if (alarmMgr != null && alarm != null) {
            int hour = alarm.getHour();
            int minutes = alarm.getMinute();
            if (minutes < 10) {
                cadenaFormateada = ("" + hour + " : 0" + minutes);
            } else {
                cadenaFormateada = ("" + hour + " : " + minutes);
            }
        }
        return cadenaFormateada;
    }

    public void cancelAlarm(Context context, int idAlarm, boolean showToast) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A bare intent to this class matches the scheduled one because PendingIntent matching
        // ignores extras; with FLAG_UPDATE_CURRENT, getBroadcast returns one even if none existed.
        PendingIntent alarmPendingInt = PendingIntent.getBroadcast(context, idAlarm, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmMgr != null && alarmPendingInt != null) {
            alarmMgr.cancel(alarmPendingInt);
            // The repeat days have their own request codes (see setAlarmRepeatByDays).
            for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++)
                alarmMgr.cancel(PendingIntent.getBroadcast(context, idAlarm + day, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
            Utils.logE(TAG, "Alarma cancelada");
            Realm r = Realm.getDefaultInstance();
            ObjectAlarms alarms = r.where(ObjectAlarms.class).equalTo("idAlarm", idAlarm).findFirst();

        }
        ComponentName receiver = new ComponentName(context, SampleBootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Disables the boot receiver when no alarm is active, so none is restored after a reboot
        // until one is scheduled again.
        if (Realm.getDefaultInstance().where(ObjectAlarms.class).equalTo("active", true).findFirst() == null)
            pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
