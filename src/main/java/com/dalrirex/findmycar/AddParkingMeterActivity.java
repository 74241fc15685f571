/*
 * Screen for creating or editing a repeating parking-meter reminder: the user picks a time and
 * toggles weekdays, and choosing the save menu item writes an ObjectAlarms to Realm and schedules
 * it through AlarmReceiver. onCreate inflates the layout into the parent's shared container. If an
 * "id_alarm" extra arrives, it loads that alarm to prefill the picker and the day list, then draws
 * the day buttons and sets up ads. The repeatDays list of Calendar day constants is the shared
 * state: onClick toggles it through addDayToRepeat, updateUI paints it, and saveAlarm sorts and
 * persists it. After a save the activity returns RESULT_OK and finishes.
 */
package com.dalrirex.findmycar;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.dalrirex.adswappsstudio.AdViewWapps;
import com.dalrirex.findmycar.Alarm.AlarmReceiver;
import com.dalrirex.findmycar.objects.ObjectAlarms;
import com.dalrirex.findmycar.objects.ObjectUser;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.joda.time.DateTime;

public class AddParkingMeterActivity extends ParentActivity implements View.OnClickListener {

    private static final String TAG = "AddReminderActivity";
    //this attribute gets the information of the alarm in case we are editing one.
    private ObjectAlarms alarmReceived = null;

    private ViewGroup contentPage;

    private TimePicker timePicker;
    private Button btnSaveAlarm;
    /**
     * Selected repeat days as Calendar constants (SUNDAY = 1 through SATURDAY = 7), with at most
     * one entry per day because addDayToRepeat toggles rather than appends blindly.
     */
    private ArrayList<Integer> repeatDays = new ArrayList<>();
    private TextView sunday,monday,tuesday,wednesday,thursday,friday,saturday;
    private AdViewWapps adViewWapps;
    /**
     * May be null; only a non-null premium user hides the ad banner.
     */
    private ObjectUser userLogged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


  /*Get the parent activity in order to add the DrawerLayout
    * allContent ---> allContentPages(All the activities) ---> AprentLayout (This has the toolbar and navigationview) ---> this inflator (Child Layout)
    * */
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = inflater.inflate(R.layout.activity_add_parking_meter, null);
        // Inserted at index 0 so this screen's view sits before any children already in the
        // parent's container.
        contentAllPages.addView(addView, 0);

        //Get the user logged in the app to obtain information (Premium?)
        userLogged = getUserLogged();


        getSupportActionBar().setTitle(getString(R.string.add_parkint_meter));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //Get the parameters sended to the activity (id of the alarm).
        int idAlarm = getIntent().getIntExtra("id_alarm",-1);
        timePicker = findViewById(R.id.timePicker);

        contentPage = findViewById(R.id.activity_add_reminder);

        sunday = findViewById(R.id.sunday);
        monday = findViewById(R.id.monday);
        tuesday = findViewById(R.id.tuesday);
        wednesday = findViewById(R.id.wednesday);
        thursday = findViewById(R.id.thursday);
        friday = findViewById(R.id.friday);
        saturday = findViewById(R.id.saturday);


        sunday.setOnClickListener(this);
        monday.setOnClickListener(this);
        tuesday.setOnClickListener(this);
        wednesday.setOnClickListener(this);
        thursday.setOnClickListener(this);
        friday.setOnClickListener(this);
        saturday.setOnClickListener(this);



        //This is a setup in order to check if the device has the activated by default 24h or 12h (AM/PM).
        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));

        // -1 is the default when no "id_alarm" extra was sent, meaning a new alarm. If an id is
        // given but no row matches, alarmReceived stays null and the screen behaves as a new
        // alarm, including when saving.
        if (idAlarm != -1){
            alarmReceived = realm.where(ObjectAlarms.class)
                    .equalTo("idAlarm",idAlarm)
                    .findFirst();
            if (alarmReceived !=null){
                // setHour/setMinute exist from API 23 (M); older devices use the deprecated
                // setCurrentHour/setCurrentMinute instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    timePicker.setHour(alarmReceived.getHour());
                    timePicker.setMinute(alarmReceived.getMinute());

                }else {
                    timePicker.setCurrentHour(alarmReceived.getHour());
                    timePicker.setCurrentMinute(alarmReceived.getMinute());
                }



                // Copied into a plain ArrayList so toggling days edits a local list instead of the
                // Realm-managed one, which may only change inside a write transaction; saveAlarm
                // writes the copy back.
                repeatDays = new ArrayList<>(alarmReceived.getRepeatDays());
            }
        }

        // Keeps the soft keyboard from opening when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Paints the day buttons once so a prefilled alarm shows its saved days straight away.
        updateUI();



        adViewWapps = findViewById(R.id.adViewWapps);
        // Premium users get the banner removed entirely; everyone else, including a null user,
        // gets it configured and loaded.
        if (userLogged!= null && userLogged.isPremium()){
            adViewWapps.setVisibility(View.GONE);
        }else {
            adViewWapps.configActivity(AddParkingMeterActivity.this);
            adViewWapps.configGoogleAd(getString(R.string.banner_ad_unit_id_parking_meter),null,true);
            adViewWapps.loadAds(false,false);
        }

    }


    /**
     * This method update the IU depending on the repeat days added by the user.
     */
    private void updateUI() {
        // Each day is checked independently: a day in repeatDays gets the accent outline and text
        // colour, any other gets the grey outline. Calling this after every change therefore keeps
        // all seven buttons in sync with the list.
        if (repeatDays.contains(Calendar.MONDAY)){
            monday.setBackground(ContextCompat.getDrawable(this,R.drawable.background_button_outline_acent));
            monday.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));

        }else {
            monday.setBackground(ContextCompat.getDrawable(this,R.drawable.background_button_outline_gray));
            monday.setTextColor(ContextCompat.getColor(this,R.color.material_grey_600));
        }
        if (repeatDays.contains(Calendar.TUESDAY)){
            tuesday.setBackground(ContextCompat.getDrawable(this,R.drawable.background_button_outline_acent));
            tuesday.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));

        }else {
            tuesday.setBackground(ContextCompat.getDrawable(this,R.drawable.background_button_outline_gray));
            tuesday.setTextColor(ContextCompat.getColor(this,R.color.material_grey_600));
        }
        if (repeatDays.contains(Calendar.WEDNESDAY)){
            wednesday.setBackground(ContextCompat.getDrawable(this,R.drawable.background_button_outline_acent));
            wednesday.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));

        }else {
            wednesday.setBackground(ContextCompat.getDrawable(this,R.drawable.background_button_outline_gray));
            wednesday.setTextColor(ContextCompat.getColor(this,R.color.material_grey_600));
        }
        if (repeatDays.contains(Calendar.THURSDAY)){
            thursday.setBackground(ContextCompat.getDrawable(this,R.drawable.background_button_outline_acent));
            thursday.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));

        }else {
            thursday.setBackground(ContextCompat.getDrawable(this,R.drawable.background_button_outline_gray));
            thursday.setTextColor(ContextCompat.getColor(this,R.color.material_grey_600));
        }
        if (repeatDays.contains(Calendar.FRIDAY)){
            friday.setBackground(ContextCompat.getDrawable(this,R.drawable.background_button_outline_acent));
            friday.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));

        }else {
            friday.setBackground(ContextCompat.getDrawable(this,R.drawable.background_button_outline_gray));
            friday.setTextColor(ContextCompat.getColor(this,R.color.material_grey_600));
        }
        if (repeatDays.contains(Calendar.SATURDAY)){
            saturday.setBackground(ContextCompat.getDrawable(this,R.drawable.background_button_outline_acent));
            saturday.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));

        }else {
            saturday.setBackground(ContextCompat.getDrawable(this,R.drawable.background_button_outline_gray));
            saturday.setTextColor(ContextCompat.getColor(this,R.color.material_grey_600));
        }
        if (repeatDays.contains(Calendar.SUNDAY)){
            sunday.setBackground(ContextCompat.getDrawable(this,R.drawable.background_button_outline_acent));
            sunday.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));

        }else {
            sunday.setBackground(ContextCompat.getDrawable(this,R.drawable.background_button_outline_gray));
            sunday.setTextColor(ContextCompat.getColor(this,R.color.material_grey_600));
        }
    }

    /**
     * This metdho saves the reminder
     */
    private void saveAlarm() {


        hideKeyboard();
        // If the picker was never found, nothing is saved and the screen stays open.
        if (timePicker!=null){


            int hourAlarm,minuteAlarm;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hourAlarm = timePicker.getHour();
                minuteAlarm = timePicker.getMinute();
            }else {
                hourAlarm = timePicker.getCurrentHour();
                minuteAlarm = timePicker.getCurrentMinute();
            }


            Date currentDate = new Date();

            // Today's date with the picked hour and minute and seconds set to zero. Only its hour,
            // minute, day of month and month (1 to 12 in Joda-Time) are stored, so the day and
            // month are today's even if that time has already passed.
            DateTime dateTime = new DateTime(currentDate). withHourOfDay(hourAlarm).withMinuteOfHour(minuteAlarm).withSecondOfMinute(0);


            // When editing, the managed Realm object is reused so insertOrUpdate writes to the
            // same row; otherwise a new unmanaged object is filled in.
            final ObjectAlarms alarms;
            if (alarmReceived!= null){
                alarms = alarmReceived;
            }
            else {
                alarms = new ObjectAlarms();
            }


            // Sorting by the Calendar constants lists days from Sunday to Saturday, both in the
            // summary and in the stored list, whatever order they were tapped in.
            Collections.sort(repeatDays);
            String repeatText = "";
            // Zero-pads to two digits: hour 7 and minute 5 become "07" and "05", stored as
            // "07:05".
            String hourText = hourAlarm<10? "0"+hourAlarm : hourAlarm + "";
            String minuteText = minuteAlarm<10? "0"+minuteAlarm:minuteAlarm+"";

            // Builds a comma-separated summary. For [2, 4] it appends the Monday and Wednesday
            // strings, each followed by ", ", then cuts the trailing separator to give "Monday,
            // Wednesday" in English. With no days the text stays empty.
            if (repeatDays.size()>0){
                for (Integer day : repeatDays){
                    switch (day){
                        case Calendar.SUNDAY:
                            repeatText+=getString(R.string.sunday) + ", ";
                            break;
                        case Calendar.MONDAY:
                            repeatText+=getString(R.string.monday) + ", ";
                            break;
                        case Calendar.TUESDAY:
                            repeatText+=getString(R.string.tuesday) + ", ";
                            break;
                        case Calendar.WEDNESDAY:
                            repeatText+=getString(R.string.wednesday) + ", ";
                            break;
                        case Calendar.THURSDAY:
                            repeatText+=getString(R.string.thursday) + ", ";
                            break;
                        case Calendar.FRIDAY:
                            repeatText+=getString(R.string.friday) + ", ";
                            break;
                        case Calendar.SATURDAY:
                            repeatText+=getString(R.string.saturday) + ", ";
                            break;
                    }
                }

                if (repeatText.endsWith(", ")){
                    repeatText = repeatText.substring(0,repeatText.length()-2);
                }
            }

            if (alarmReceived != null){
                // The edited object is managed by Realm, so every setter must run between
                // beginTransaction and commitTransaction.
                realm.beginTransaction();
                alarms.setReminderTitle(getString(R.string.nav_parking_meter));
                alarms.setReminderText(repeatText);
                alarms.setHourAlarmString(hourText + ":" + minuteText);
                alarms.setHour(dateTime.getHourOfDay());
                alarms.setMinute(dateTime.getMinuteOfHour());
                alarms.setDay(dateTime.getDayOfMonth());
                alarms.setMonth(dateTime.getMonthOfYear());
                alarms.setActive(true);



                // Replacing the list with an empty one before re-adding stops old days from
                // staying alongside the new selection.
                alarms.setRepeatDays(new RealmList<Integer>());
                for (int day : repeatDays){
                    alarms.addRepeatDay(day);
                }

                realm.insertOrUpdate(alarms);
                realm.commitTransaction();

                // Runs after the commit with the existing id, before the shared setAlarm call
                // below schedules the updated alarm.
                new AlarmReceiver(AddParkingMeterActivity.this, alarms).cancelAlarm(AddParkingMeterActivity.this,alarmReceived.getIdAlarm(),false);


            }else {

                // The id comes from randomInt over 0 to 999999999. The object is not yet managed,
                // so these setters need no transaction until the insert.
                alarms.setIdAlarm(randomInt(0,999999999));
                alarms.setActive(true);
                alarms.setReminderTitle(getString(R.string.nav_parking_meter));
                alarms.setReminderText(repeatText);
                alarms.setHourAlarmString(hourText + ":" + minuteText);
                alarms.setHour(dateTime.getHourOfDay());
                alarms.setMinute(dateTime.getMinuteOfHour());
                alarms.setDay(dateTime.getDayOfMonth());
                alarms.setMonth(dateTime.getMonthOfYear());

                for (int day : repeatDays){
                    alarms.addRepeatDay(day);
                }


                //We insert the object to the realm.
                realm.beginTransaction();
                realm.insertOrUpdate(alarms);
                realm.commitTransaction();
            }



            // Both paths reach this line, so every saved alarm is marked active and handed to
            // setAlarm before the activity reports RESULT_OK and closes.
            new AlarmReceiver(AddParkingMeterActivity.this, alarms).setAlarm(true);

            setResult(RESULT_OK);
            finish();



        }
    }

    /**
     * Toggles a day: removes it when present, otherwise appends it, then repaints. The removal
     * goes by the position from indexOf, because calling remove with the int day itself would pick
     * the index overload and drop the wrong element.
     */
    private void addDayToRepeat(int day) {

        int pos = repeatDays.indexOf(day);
        if (pos>=0){
            repeatDays.remove(pos);
        }else {
            repeatDays.add(day);
        }
        updateUI();
    }

    @Override
    public void onClick(View view) {
        // Maps each day view to its Calendar constant; clicks on any other view are ignored.
        switch (view.getId()){
            case R.id.sunday:
                addDayToRepeat(Calendar.SUNDAY);
                break;
            case R.id.monday:
                addDayToRepeat(Calendar.MONDAY);
                break;
            case R.id.tuesday:
                addDayToRepeat(Calendar.TUESDAY);
                break;
            case R.id.wednesday:
                addDayToRepeat(Calendar.WEDNESDAY);
                break;
            case R.id.thursday:
                addDayToRepeat(Calendar.THURSDAY);
                break;
            case R.id.friday:
                addDayToRepeat(Calendar.FRIDAY);
                break;
            case R.id.saturday:
                addDayToRepeat(Calendar.SATURDAY);
                break;
        }
    }

    @Override
    public void onPause(){
        // The ad view is paused, resumed and destroyed along with the activity, each time before
        // the superclass call.
        if(adViewWapps != null)
            adViewWapps.pause();
        super.onPause();
    }
    @Override
    protected void onResume() {
        if(adViewWapps != null)
            adViewWapps.resume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if(adViewWapps != null)
            adViewWapps.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.parking_meter, menu);
        // Returning true makes the inflated menu, including the save item, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.save_alarm_menu) {
            // On success saveAlarm finishes the activity; the event is still passed on to super
            // afterwards.
            saveAlarm();
        }

        return super.onOptionsItemSelected(item);
    }
}
