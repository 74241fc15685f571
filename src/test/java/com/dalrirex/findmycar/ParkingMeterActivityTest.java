/*
 * Robolectric tests of the parking-meter alarms: the list and add/edit screens, AlarmReceiver
 * scheduling, the fired notification and its Discard action, re-arming on boot, and the ringing
 * AlarmActivity. Alarms are stored in Realm as ObjectAlarms. What AlarmManager holds is read
 * through its shadow and turned into sorted "id/day time" strings, where day is the day_to_repeat
 * extra or -1. These are compared with strings built from next(), the expected next time. A user
 * is logged in before each test, and the main looper is idled after steps so broadcasts, receivers
 * and posted work finish before checks.
 */
package com.dalrirex.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dalrirex.findmycar.Alarm.AlarmActivity;
import com.dalrirex.findmycar.Alarm.AlarmReceiver;
import com.dalrirex.findmycar.Alarm.SampleBootReceiver;
import com.dalrirex.findmycar.objects.ObjectAlarms;
import com.dalrirex.showdialog.CustomDialog;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ParkingMeterActivityTest {

    @Rule
    public Backend backend = new Backend();

    private Context app;
    private Realm realm;

    @Before
    public void logIn() {
        // This runs before every test, so each one starts with a stored user and its own default
        // Realm.
        app = ApplicationProvider.getApplicationContext();
        realm = Realm.getDefaultInstance();
        Backend.storeLoggedUser(backend.data.addUser("ana", "ana@example.com", "0cc175b9c0f1b6a831c399e269772661"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userAddsEditsSwitchesAndDeletesAlarmsAndAlarmManagerHoldsTheList() {
        // Three hours spaced three apart from the current hour are always distinct, so alarm(hour)
        // can tell the alarms apart. At 22h they are 1, 4 and 7.
        int h1 = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 3) % 24;
        int h2 = (h1 + 3) % 24;
        int h3 = (h2 + 3) % 24;
        ParkingMeterActivity list = Robolectric.buildActivity(ParkingMeterActivity.class).setup().get();
        // The pixel check reads real drawing, which is why this test runs in native graphics mode.
        assertTrue(showsAddButtonImage(list));

        // The first alarm is a one-shot at h1:30, and the second repeats on Monday and Thursday at
        // h2:00.
        save(list, startedFrom(list, () -> list.findViewById(R.id.fab).performClick()), h1, 30);
        save(list, startedFrom(list, () -> list.findViewById(R.id.fab).performClick()), h2, 0, R.id.monday, R.id.thursday);
        int once = alarm(h1).getIdAlarm();
        int weekly = alarm(h2).getIdAlarm();
        // A one-shot alarm has an empty days text, hence the two spaces before "on".
        assertEquals(Arrays.asList(hh(h1) + ":30  on", hh(h2) + ":00 Monday, Thursday on"), rows(list));
        // The one-shot alarm is armed once, with day -1, while the weekly one is armed once for
        // each repeat day at that day's next time.
        assertEquals(sorted(armed(once, -1, next(0, h1, 30)), armed(weekly, Calendar.MONDAY, next(Calendar.MONDAY, h2, 0)),
                armed(weekly, Calendar.THURSDAY, next(Calendar.THURSDAY, h2, 0))), armed());

        // Clicking a row starts the edit screen for a result with the alarm's id, and saving there
        // keeps the same id.
        Intent edit = startedFrom(list, () -> row(list, 0).performClick());
        assertEquals(once, edit.getIntExtra("id_alarm", -1));
        save(list, edit, h3, 15);
        assertEquals(hh(h3) + ":15  on", rows(list).get(0));

        View weeklySwitch = row(list, 1).findViewById(R.id.switchActiveAlarm);
        // Switching the weekly alarm off removes both of its AlarmManager entries, and only the
        // edited one-shot at h3:15 stays armed.
        weeklySwitch.performClick();
        assertEquals(hh(h2) + ":00 Monday, Thursday off", rows(list).get(1));
        assertEquals(Collections.singletonList(armed(once, -1, next(0, h3, 15))), armed());
        weeklySwitch.performClick();
        // Switching it back on is stored in Realm as active.
        assertTrue(alarm(h2).isActive());

        // A long click starts selection, and the idle lets the confirm CustomDialog be added as
        // the first fragment before OK is pressed.
        row(list, 0).performLongClick();
        list.findViewById(R.id.action_delete).performClick();
        idle();
        CustomDialog confirm = (CustomDialog) list.getSupportFragmentManager().getFragments().get(0);
        confirm.getDialog().findViewById(R.id.ok_dialog).performClick();

        // The deleted alarm leaves the list, Realm and AlarmManager, while the weekly alarm's two
        // entries remain.
        assertEquals(Collections.singletonList(hh(h2) + ":00 Monday, Thursday on"), rows(list));
        assertEquals(1, realm.where(ObjectAlarms.class).findAll().size());
        assertEquals(sorted(armed(weekly, Calendar.MONDAY, next(Calendar.MONDAY, h2, 0)),
                armed(weekly, Calendar.THURSDAY, next(Calendar.THURSDAY, h2, 0))), armed());
    }

    @Test
    public void firedAlarmShowsTheNotificationWhoseDiscardSwitchesAOneShotAlarmOff() {
        // Alarm 11 is a one-shot at 9:30, and setAlarm arms its single AlarmManager entry.
        ObjectAlarms once = store(11, 9, 30, true);
        new AlarmReceiver(app, once).setAlarm(false);

        fire(shadowOf(alarmManager()).getScheduledAlarms().get(0));
        // The notification is posted under the alarm's own id.
        Notification shown = shadowOf(notificationManager()).getNotification(11);
        assertEquals("Parking meter", shadowOf(shown).getContentTitle());
        assertEquals("Your parking-meter time is up", shadowOf(shown).getContentText());
        assertEquals("Discard", shown.actions[0].title.toString());

        // Sending Discard cancels the notification, switches the one-shot alarm off and leaves
        // nothing armed.
        send(shown.actions[0].actionIntent);

        assertNull(shadowOf(notificationManager()).getNotification(11));
        assertFalse(alarm(9).isActive());
        assertTrue(armed().isEmpty());
    }

    @Test
    public void bootArmsTheActiveAlarmsAgainAfterAnotherIsSwitchedOff() {
        // Alarm 100 is a one-shot, 200 repeats on Monday and Thursday, and 300 is stored off and
        // never armed.
        new AlarmReceiver(app, store(100, 8, 0, true)).setAlarm(false);
        new AlarmReceiver(app, store(200, 18, 45, true, Calendar.MONDAY, Calendar.THURSDAY)).setAlarm(false);
        store(300, 12, 0, false);
        ParkingMeterActivity list = Robolectric.buildActivity(ParkingMeterActivity.class).setup().get();
        row(list, 0).findViewById(R.id.switchActiveAlarm).performClick(); // the 08:00 alarm off

        // A reboot empties AlarmManager.
        for (ShadowAlarmManager.ScheduledAlarm lost : shadowOf(alarmManager()).getScheduledAlarms()) {
            // Cancelling each scheduled alarm empties the shadow's list, which stands in for the
            // reboot.
            alarmManager().cancel(lost.operation);
        }
        // Android delivers BOOT_COMPLETED only to an enabled receiver (Robolectric delivers it either way).
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, SampleBootReceiver.class)));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        // Only alarm 200 is armed again, because 100 was switched off and 300 was never active.
        assertEquals(sorted(armed(200, Calendar.MONDAY, next(Calendar.MONDAY, 18, 45)),
                armed(200, Calendar.THURSDAY, next(Calendar.THURSDAY, 18, 45))), armed());
    }

    @Test
    public void repeatDaysAreArmedForTheirNextTimeAndADayAlreadyPastMovesToNextWeek() {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers the days from SUNDAY to SATURDAY, so the neighbours wrap at each end of
        // the week.
        int yesterday = today == Calendar.SUNDAY ? Calendar.SATURDAY : today - 1;
        int tomorrow = today == Calendar.SATURDAY ? Calendar.SUNDAY : today + 1;

        // At 00:00, today's time has already passed, so today's entry goes a full week ahead,
        // yesterday's six days ahead and tomorrow's one day ahead.
        new AlarmReceiver(app, store(31, 0, 0, true, yesterday, today, tomorrow)).setAlarm(false);

        DateTime midnight = new DateTime().withTimeAtStartOfDay();
        assertEquals(sorted(armed(31, yesterday, midnight.plusDays(6)), armed(31, today, midnight.plusDays(7)),
                armed(31, tomorrow, midnight.plusDays(1))), armed());
    }

    @Test
    public void discardOfARepeatingAlarmArmsItAgainForNextWeekAndKeepsItOn() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int other = today == Calendar.SATURDAY ? Calendar.SUNDAY : today + 1;
        new AlarmReceiver(app, store(41, 0, 0, true, today, other)).setAlarm(false);
        String nextWeek = armed(41, today, new DateTime().withTimeAtStartOfDay().plusDays(7));

        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager()).getScheduledAlarms()) {
            // Only the entry for today is fired, picked out by its day_to_repeat extra.
            if (shadowOf(scheduled.operation).getSavedIntent().getIntExtra("day_to_repeat", -1) == today) fire(scheduled);
        }
        // After the fire, today's next-week entry is not yet among the armed ones.
        assertFalse(armed().contains(nextWeek));
        // Discard re-arms today's day for next week and leaves the alarm on, while the other day's
        // entry is unchanged.
        send(shadowOf(notificationManager()).getNotification(41).actions[0].actionIntent);

        assertNull(shadowOf(notificationManager()).getNotification(41));
        assertTrue(alarm(0).isActive());
        assertEquals(sorted(nextWeek, armed(41, other, next(other, 0, 0))), armed());
    }

    @Test
    public void switchingOnAOneShotAlarmOfAnEarlierDateArmsItForItsNextTime() {
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 3) % 24;
        ObjectAlarms once = store(61, hour, 0, false);
        realm.beginTransaction();
        // The test comment above already gives the reason for this date.
        once.setDay(1); // 1 January, as saved on 31 December for a time after midnight
        once.setMonth(1);
        realm.insertOrUpdate(once);
        realm.commitTransaction();
        ParkingMeterActivity list = Robolectric.buildActivity(ParkingMeterActivity.class).setup().get();

        row(list, 0).findViewById(R.id.switchActiveAlarm).performClick();

        // Switching the alarm on arms it for the next hour:00 after now, not for its stored date.
        assertEquals(Collections.singletonList(armed(61, -1, next(0, hour, 0))), armed());
    }

    @Test
    public void alarmScreenRecreatedOrDiscardedStopsItsRingtone() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer's shadow is collected in creation order. The default alarm ringtone is
        // registered with a 1000 ms duration and no preparation delay so the player can start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<AlarmActivity> screen = Robolectric.buildActivity(AlarmActivity.class,
                new Intent(app, AlarmActivity.class).putExtra("id_alarm", store(71, 9, 0, true).getIdAlarm())).setup();

        // Recreating tears down the first screen, whose player ends, while the new screen's
        // player, at index 1, starts.
        screen.recreate(); // rotation
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        screen.get().findViewById(R.id.buttonDiscard).performClick();
        assertTrue(screen.get().isFinishing());
        // The lifecycle is run to destroy so the finished screen releases its player.
        screen.pause().stop().destroy();

        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertFalse(alarm(9).isActive());
    }

    // ---- helpers

    /** Runs the action on the list screen and returns the intent it started for a result. */
    private Intent startedFrom(ParkingMeterActivity list, Runnable action) {
        action.run();
        // This is null if the action started nothing for a result, which makes the caller fail.
        return shadowOf(list).getNextStartedActivityForResult().intent;
    }

    /** Sets the time and day toggles on the add/edit screen, saves from its menu and returns the result to the list. */
    private void save(ParkingMeterActivity list, Intent intent, int hour, int minute, int... days) {
        // days holds the view ids of day toggles, each clicked once. The add screen's result code
        // is handed back to the list under the same intent, with no data.
        AddParkingMeterActivity add = Robolectric.buildActivity(AddParkingMeterActivity.class, intent).setup().get();
        TimePicker picker = add.findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        for (int day : days) add.findViewById(day).performClick();
        shadowOf(add).clickMenuItem(R.id.save_alarm_menu);
        assertTrue(add.isFinishing());
        shadowOf(list).receiveResult(intent, shadowOf(add).getResultCode(), null);
    }

    /** The drawn screen shows the add button's white plus (its centre) on the button's colour (left of it). */
    private static boolean showsAddButtonImage(ParkingMeterActivity list) {
        View screen = list.getWindow().getDecorView();
        View fab = list.findViewById(R.id.fab);
        // The whole window is drawn into a bitmap. The button's centre pixel must be white, and a
        // pixel a quarter of its width to the left must not be.
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        int[] at = new int[2];
        fab.getLocationInWindow(at);
        int x = at[0] + fab.getWidth() / 2;
        int y = at[1] + fab.getHeight() / 2;
        return drawn.getPixel(x, y) == Color.WHITE && drawn.getPixel(x - fab.getWidth() / 4, y) != Color.WHITE;
    }

    private View row(ParkingMeterActivity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Layout is redone on every call so findViewByPosition has views. A position outside the
        // 480x800 area returns null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    /** What each row of the list shows: hour, repeat days, switch. */
    private List<String> rows(ParkingMeterActivity list) {
        List<String> rows = new ArrayList<>();
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // A list with no adapter yields no rows.
        for (int i = 0; recycler.getAdapter() != null && i < recycler.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            rows.add(((TextView) row.findViewById(R.id.hourAlarm)).getText() + " " + ((TextView) row.findViewById(R.id.textAlarm)).getText()
                    + " " + (((SwitchCompat) row.findViewById(R.id.switchActiveAlarm)).isChecked() ? "on" : "off"));
        }
        return rows;
    }

    private ObjectAlarms store(int id, int hour, int minute, boolean active, int... days) {
        ObjectAlarms alarm = new ObjectAlarms();
        alarm.setIdAlarm(id);
        alarm.setHour(hour);
        alarm.setMinute(minute);
        alarm.setHourAlarmString(hh(hour) + ":" + minute);
        // The alarm is dated today, and its repeat days are added before the write.
        alarm.setDay(new DateTime().getDayOfMonth());
        alarm.setMonth(new DateTime().getMonthOfYear());
        alarm.setActive(active);
        for (int day : days) alarm.addRepeatDay(day);
        realm.beginTransaction();
        realm.insertOrUpdate(alarm);
        realm.commitTransaction();
        // The managed copy is returned, so later reads and transactions act on the stored alarm.
        return realm.where(ObjectAlarms.class).equalTo("idAlarm", id).findFirst();
    }

    private ObjectAlarms alarm(int hour) {
        for (ObjectAlarms alarm : realm.where(ObjectAlarms.class).findAll()) {
            if (alarm.getHour() == hour) return alarm;
        }
        // The first alarm at that hour is returned, and if none matches the test fails with this
        // error.
        throw new AssertionError("no alarm at " + hour);
    }

    /** The next time after now at hour:minute, on the given Calendar day of week (0: any day). */
    private static DateTime next(int dayOfWeek, int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // The loop moves one day at a time until the weekday matches (when one is given) and the
        // time is after now. At Tuesday 10:00, next(MONDAY, 9, 0) lands six days on, on Monday
        // 09:00, and next(0, 9, 0) lands on Wednesday 09:00.
        while ((dayOfWeek != 0 && at.get(Calendar.DAY_OF_WEEK) != dayOfWeek) || !at.after(now)) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        return new DateTime(at.getTimeInMillis());
    }

    private static String armed(int idAlarm, int day, DateTime at) {
        // The time is kept to the minute, so seconds in the trigger time do not matter, and the id
        // comes first so the strings sort by alarm.
        return idAlarm + "/" + day + " " + at.toString("EEE yyyy-MM-dd HH:mm");
    }

    /** What AlarmManager holds: alarm id / repeat day, and when it goes off. */
    private List<String> armed() {
        List<String> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // A one-shot alarm's intent has no day_to_repeat, so it reads as -1.
            armed.add(armed(intent.getIntExtra("id_alarm", -1), intent.getIntExtra("day_to_repeat", -1), new DateTime(alarm.triggerAtTime)));
        }
        // Sorting makes the comparison independent of the order in which the alarms were
        // scheduled.
        Collections.sort(armed);
        return armed;
    }

    private static List<String> sorted(String... armed) {
        List<String> list = new ArrayList<>(Arrays.asList(armed));
        Collections.sort(list);
        return list;
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The shadow sends the alarm's pending intent, and the idle lets the receiver's work
        // finish.
        shadowOf(alarmManager()).fireAlarm(alarm);
        idle();
    }

    private void send(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled pending intent fails the test instead of being ignored.
            throw new AssertionError(e);
        }
        idle();
    }

    private static String hh(int hour) {
        // The hour is padded to two digits, so 9 becomes "09".
        return hour < 10 ? "0" + hour : "" + hour;
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
