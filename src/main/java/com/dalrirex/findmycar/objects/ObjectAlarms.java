/*
 * A stored alarm record with no logic of its own. The hour and minute fields, together with
 * repeatDays or day and month, say when it rings, and active switches it on or off.
 */
package com.dalrirex.findmycar.objects;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A parking-meter alarm, stored in Realm. repeatDays holds Calendar day-of-week values; with none,
 * the alarm rings once on day/month at hour:minute.
 */
public class ObjectAlarms extends RealmObject {

    /**
     * Realm keeps a single record per idAlarm; inserting or updating with an existing id replaces
     * that record.
     */
    @PrimaryKey
    private int idAlarm;
    /**
     * A text form of the time, stored beside hour and minute; nothing here derives one from the
     * other.
     */
    private String hourAlarmString;
    private int hour;
    private int minute;
    /**
     * Read only for an alarm with no repeat days.
     */
    private int day;
    private int month;
    private String reminderText;
    private String reminderTitle;
    private boolean active;
    /**
     * Starts as an empty list, so addRepeatDay works on a newly created alarm.
     */
    private RealmList<Integer> repeatDays = new RealmList<>();

    public int getIdAlarm() {
        return idAlarm;
    }

    public void setIdAlarm(int idAlarm) {
        this.idAlarm = idAlarm;
    }

    public String getHourAlarmString() {
        return hourAlarmString;
    }

    public void setHourAlarmString(String hourAlarmString) {
        this.hourAlarmString = hourAlarmString;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public String getReminderText() {
        return reminderText;
    }

    public void setReminderText(String reminderText) {
        this.reminderText = reminderText;
    }

    public void setReminderTitle(String reminderTitle) {
        this.reminderTitle = reminderTitle;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public RealmList<Integer> getRepeatDays() {
        return repeatDays;
    }

    /**
     * Swaps in the given list, so days added earlier are dropped.
     */
    public void setRepeatDays(RealmList<Integer> repeatDays) {
        this.repeatDays = repeatDays;
    }

    /**
     * Duplicates are not checked: adding Calendar.MONDAY twice stores it twice.
     */
    public void addRepeatDay(int day) {
        repeatDays.add(day);
    }
}
