/*
 * Exercises the tracker screens end to end against an in-test backend. It covers the list reached
 * from the main drawer, one day's routes, a single route's details, adding a tracker through code
 * validation and naming, and the list's timed refresh. Setup pins Joda's clock to 09:35 UTC on the
 * current UTC day, makes UTC the default zone, logs a user in with a token and links two trackers;
 * tearDown restores the system clock and the phone's zone. Each screen is built by hand from the
 * intent the previous screen started, and helpers bind recycler rows, collect snackbar texts and
 * drive the date picker.
 */
package com.dalrirex.findmycar.TrackerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.findmycar.Backend;
import com.dalrirex.findmycar.MainActivity;
import com.dalrirex.findmycar.R;
import com.dalrirex.findmycar.TrackerActivity.objects.ObjectTracker;
import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.loginManager.LoginActivity;
import com.dalrirex.findmycar.objects.ObjectUser;
import com.google.android.material.navigation.NavigationView;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackOffice;
import backend.BackendServer;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class TrackersTest {

    /**
     * The first two ids are linked to the user in setUp; the third is left unlinked for the add
     * tests.
     */
    private static final String SEAT = "356938035643809";
    private static final String FORD = "356938035643810";
    private static final String CLIO = "356938035643811";

    @Rule
    public Backend backend = new Backend();

    /**
     * Captured when the instance is built, before setUp changes the default, so that tearDown can
     * put it back.
     */
    private final DateTimeZone phoneZone = DateTimeZone.getDefault();
    /**
     * The current UTC day from the real clock at construction. setNow and every day picked count
     * from it, so it stays fixed even after the clock is moved.
     */
    private final LocalDate today = new LocalDate(DateTimeZone.UTC);
    private BackOffice.User user;

    @Before
    public void setUp() {
        // UTC is set first so the screens format times in the same zone as the fixed clock. Tests
        // that need another zone set it again and then call setNow.
        DateTimeZone.setDefault(DateTimeZone.UTC);
        setNow(9, 35);
        user = backend.data.addUser("ana", "ana@example.com", "secret");
        Backend.storeLoggedUser(user);
        // The token is issued directly, so the screens can call the backend without going through
        // the login flow.
        Consts.ACCESS_TOKEN_USER = backend.data.issueToken(user);
        backend.data.linkTracker(user.id, SEAT, "Seat Ibiza");
        backend.data.linkTracker(user.id, FORD, "Ford Focus");
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        DateTimeZone.setDefault(phoneZone);
    }

    @Test
    public void userSeesTheirTrackersAndReadsYesterdaysRoute() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.nav_my_trackers, 0);
        MyTrackersActivity trackers = Robolectric.buildActivity(MyTrackersActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = trackers.findViewById(R.id.listTrackers);
        Backend.waitUntil(() -> list.getAdapter() != null);
        // Each row is the tracker's name, a newline, then its state and battery, as the adapter's
        // String items hold them.
        assertEquals(Arrays.asList("Seat Ibiza\nstanding · Battery 76%", "Ford Focus\ndriving · Battery 54%"), rows(list));

        // Clicking position 0 opens the routes of the first linked tracker.
        list.performItemClick(null, 0, 0);
        ListRoutesActivity routes = Robolectric.buildActivity(ListRoutesActivity.class,
                shadowOf(trackers).getNextStartedActivity()).setup().get();
        RecyclerView recycler = routes.findViewById(R.id.recyclerView);
        Backend.waitUntil(() -> recycler.getAdapter() != null);
        pickDay(routes, today.minusDays(1));
        // Yesterday has three items, so waiting for that count means the new day's data has
        // replaced the first load.
        Backend.waitUntil(() -> recycler.getAdapter().getItemCount() == 3);
        assertEquals("Yesterday", text(routes, R.id.dateTextView));

        row(recycler, 0).performClick();
        ShowRouteActivity route = Robolectric.buildActivity(ShowRouteActivity.class,
                shadowOf(routes).getNextStartedActivity()).setup().get();
        assertEquals("Seat Ibiza", text(route, R.id.title));
        // Yesterday's first drive runs from 08:15 to 08:47, which is 32 minutes, shown as 00h
        // 32min with zero-padded hours.
        assertEquals("08:15 - 08:47", text(route, R.id.dates));
        assertEquals("00h 32min", text(route, R.id.duration));
        assertEquals("Calle Mayor 1, Madrid", text(route, R.id.fromLocation));
        assertEquals("Avenida de America 10, Madrid", text(route, R.id.toLocation));
        assertEquals("Average speed: 42 km/h", text(route, R.id.avgSpeed));
        assertEquals("Maximum speed: 97 km/h", text(route, R.id.maxSpeed));
        assertEquals("18.50 km", text(route, R.id.distance));

        pickDay(routes, today.minusDays(2));
        // Two days back has no routes, so a no-data view with its own text appears.
        Backend.waitUntil(() -> routes.findViewById(R.id.textNoData) != null);
        assertEquals("No routes on this day", text(routes, R.id.textNoData));
    }

    @Test
    public void withoutLoginTheScreenOffersTheLogin() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Deleting every stored user leaves the screen with no logged user.
        realm.where(ObjectUser.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        MyTrackersActivity trackers = Robolectric.buildActivity(MyTrackersActivity.class).setup().get();

        assertEquals("Log in to keep your data", text(trackers, R.id.textNoData));
        trackers.findViewById(R.id.buttonNoData).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(trackers).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackersAreReadAgainEveryTimeToRefreshOnlyWhileShown() throws Exception {
        // The controller is kept so the activity can be paused later in the test.
        ActivityController<MyTrackersActivity> controller = Robolectric.buildActivity(MyTrackersActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.listTrackers);
        Backend.waitUntil(() -> list.getAdapter() != null);

        setBattery(FORD, 53);
        // The test expects a refresh within 15 seconds of looper time, after which the row re-read
        // from the backend shows the new battery value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        Backend.waitUntil(() -> rows(list).get(1).endsWith("53%"));

        // After pause, a minute of looper time plus half a second of real time for any background
        // call must not bring in 52, so the row still shows 53%.
        controller.pause();
        setBattery(FORD, 52);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(list).get(1).endsWith("53%"));
    }

    @Test
    public void addingAnUnpaidTrackerIsRefused() {
        MyTrackersActivity trackers = Robolectric.buildActivity(MyTrackersActivity.class).setup().get();
        ListView list = trackers.findViewById(R.id.listTrackers);
        Backend.waitUntil(() -> list.getAdapter() != null);

        // This id is neither linked nor paid on the backend.
        addTracker(trackers, CLIO);

        Backend.waitUntil(() -> snackbars(trackers).contains("This tracker is not paid for"));
        assertNull(shadowOf(trackers).getNextStartedActivity());
        // The backend still lists only the two trackers linked in setUp.
        assertEquals(2, backend.data.trackersOf(user.id).size());
    }

    @Test
    public void paidTrackerIsAddedAfterItsCodeAndTheCarsName() {
        // Marking the third tracker paid lets the add go on to code validation. The second car
        // added has an empty plate, which the name screen check relies on.
        backend.data.tracker(CLIO).paid = true;
        backend.data.addCar(user.id, "Seat", "Ibiza", "Red", "1234ABC");
        backend.data.addCar(user.id, "Renault", "Clio", "White", "");
        MyTrackersActivity trackers = Robolectric.buildActivity(MyTrackersActivity.class).setup().get();
        ListView list = trackers.findViewById(R.id.listTrackers);
        Backend.waitUntil(() -> list.getAdapter() != null);
        addTracker(trackers, CLIO);
        Backend.waitUntil(() -> shadowOf(trackers).peekNextStartedActivity() != null);
        Intent toValidate = shadowOf(trackers).getNextStartedActivity();
        assertEquals(CLIO, toValidate.getStringExtra("imei"));

        ValidateCodeTrackerActivity validate = Robolectric.buildActivity(ValidateCodeTrackerActivity.class, toValidate).setup().get();
        validate.findViewById(R.id.buttonSendCode).performClick();
        Backend.waitUntil(() -> snackbars(validate).contains("Email sent"));
        String code = backend.data.validationCode(CLIO, user.id);
        // Types a code that is surely different from the real one: 4321 if the real code is 1234,
        // otherwise 1234.
        typeCode(validate, code.equals("1234") ? "4321" : "1234");
        Backend.waitUntil(() -> snackbars(validate).contains("The code is not correct"));
        typeCode(validate, code);
        Backend.waitUntil(() -> snackbars(validate).contains("Code validated"));
        // The test expects the screen to finish within 1200 ms of looper time after the success
        // message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(validate.isFinishing());
        // Robolectric does not pass results between activities built separately, so the OK result
        // is handed to the list screen by hand. The list screen should then start the naming
        // screen.
        shadowOf(trackers).receiveResult(toValidate, Activity.RESULT_OK, null);

        Intent toName = shadowOf(trackers).getNextStartedActivity();
        SelectNameCarForNewDeviceActivity name = Robolectric.buildActivity(SelectNameCarForNewDeviceActivity.class, toName).setup().get();
        Backend.waitUntil(() -> name.findViewById(R.id.buttonContinue).isEnabled());
        // Row 0 is bound first and its holder is then reused for row 1. The second car's plate is
        // empty, so the plate must be cleared rather than left over from the first car.
        assertEquals("", text(rebound(name.findViewById(R.id.recyclerView), 0, 1), R.id.plate));
        ((EditText) name.findViewById(R.id.nameCar)).setText("Renault Clio");
        name.findViewById(R.id.buttonContinue).performClick();
        // The naming screen's own result code and intent are forwarded to the list screen.
        shadowOf(trackers).receiveResult(toName, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());

        Backend.waitUntil(() -> snackbars(trackers).contains("Tracker added"));
        Backend.waitUntil(() -> rows(list).size() == 3);
        // The new tracker comes last, under the typed name.
        assertEquals("Renault Clio\nstanding · Battery 90%", rows(list).get(2));
    }

    @Test
    public void rowsOfRoutesAndStopsAndAStopWithoutEndTimeRunningUntilNow() {
        ListRoutesActivity routes = openRoutes("1501", "Seat Ibiza");
        RecyclerView recycler = routes.findViewById(R.id.recyclerView);
        Backend.waitUntil(() -> recycler.getAdapter() != null);
        View stillStopped = row(recycler, 0);
        assertEquals(1, recycler.getAdapter().getItemCount());
        // At 09:35 the only item is a stop that began at 00:05 and has no end, so it runs until
        // now. 00:05 to 09:35 is 9 h 30 min.
        assertEquals("00:05 - 09:35   (09h 30min)", text(stillStopped, R.id.title));
        stillStopped.performClick();
        ShowRouteActivity route = Robolectric.buildActivity(ShowRouteActivity.class,
                shadowOf(routes).getNextStartedActivity()).setup().get();
        assertEquals("00:05 - 09:35", text(route, R.id.dates));
        // The distance section is hidden for this stop.
        assertEquals(View.GONE, route.findViewById(R.id.contentDistance).getVisibility());

        pickDay(routes, today.minusDays(1));
        Backend.waitUntil(() -> recycler.getAdapter().getItemCount() == 3);
        View drive = row(recycler, 0);
        View stop = row(recycler, 1);
        assertEquals("18.50 km", text(drive, R.id.content));
        assertEquals("Average speed: 42 km/h", text(drive, R.id.avgSpeed));
        // Drives use bg_circle and stops use bg_circle_red; the shadow reports the resource each
        // drawable was made from.
        assertEquals(R.drawable.bg_circle, shadowOf(((ImageView) drive.findViewById(R.id.iconBg)).getDrawable()).getCreatedFromResId());
        assertEquals("Avenida de America 10, Madrid", text(stop, R.id.content));
        assertEquals("", text(stop, R.id.avgSpeed));
        // A stop bound into a holder that just showed a drive must blank the average speed the
        // drive left there.
        assertEquals("", text(rebound(recycler, 0, 1), R.id.avgSpeed));
        assertEquals(R.drawable.bg_circle_red, shadowOf(((ImageView) stop.findViewById(R.id.iconBg)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aStopRunningOverADayShowsAllItsHours() {
        ListRoutesActivity routes = openRoutes("1501", "Seat Ibiza");
        RecyclerView recycler = routes.findViewById(R.id.recyclerView);
        Backend.waitUntil(() -> recycler.getAdapter() != null);
        // The clock moves a day on after the list has loaded. Re-binding the row then gives 24 h
        // plus 9 h 30 min, which is 33 h 30 min, while the end shown is still the time of day,
        // 09:35.
        DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis() + Duration.ofDays(1).toMillis());
        View stillStopped = row(recycler, 0);
        assertEquals("00:05 - 09:35   (33h 30min)", text(stillStopped, R.id.title));
        stillStopped.performClick();
        ShowRouteActivity route = Robolectric.buildActivity(ShowRouteActivity.class,
                shadowOf(routes).getNextStartedActivity()).setup().get();
        assertEquals("33h 30min", text(route, R.id.duration));
    }

    @Test
    public void theDayAskedIsTheSelectedDayInUtcWhateverThePhonesZone() {
        // At UTC+13 with the clock at 09:00 UTC, the phone reads 22:00 on the same day. The stop's
        // 00:05 UTC start shows as 13:05 and runs until 22:00, which is 8 h 55 min.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(13));
        setNow(9, 0);
        ListRoutesActivity routes = openRoutes("1501", "Seat Ibiza");
        RecyclerView recycler = routes.findViewById(R.id.recyclerView);
        Backend.waitUntil(() -> recycler.getAdapter() != null);
        assertEquals("13:05 - 22:00   (08h 55min)", text(row(recycler, 0), R.id.title));

        pickDay(routes, today.minusDays(1));
        Backend.waitUntil(() -> recycler.getAdapter().getItemCount() == 3);
        // This item shows as 12:30 here under UTC+13 and as 18:30 in the next test under UTC-5, so
        // it starts at 23:30 UTC on the UTC day picked.
        assertEquals("12:30 - 12:58   (00h 28min)", text(row(recycler, 2), R.id.title));
    }

    @Test
    public void todayIsThePhonesDayInTheEveningWestOfUtc() {
        // At UTC-5 with the clock at 02:00 UTC, the phone reads 21:00 on the previous UTC day.
        // That day is labelled Today, and its 23:30 UTC item shows as 18:30.
        DateTimeZone.setDefault(DateTimeZone.forOffsetHours(-5));
        setNow(2, 0);
        ListRoutesActivity routes = openRoutes("1501", "Seat Ibiza");
        RecyclerView recycler = routes.findViewById(R.id.recyclerView);
        Backend.waitUntil(() -> recycler.getAdapter() != null);
        assertEquals("Today", text(routes, R.id.dateTextView));
        assertEquals("18:30 - 18:58   (00h 28min)", text(row(recycler, 2), R.id.title));
    }

    // ------------------------------------------------------------------ helpers

    private void setNow(int hour, int minute) {
        // Fixes Joda's clock at the given UTC time on the day captured at construction. The clock
        // stays still for Joda until tearDown restores the system clock.
        DateTimeUtils.setCurrentMillisFixed(today.toDateTime(new LocalTime(hour, minute), DateTimeZone.UTC).getMillis());
    }

    private void setBattery(String imei, int value) throws Exception {
        // Writes the value into the battery_percentage object of the backend's stored unit for
        // that tracker, so the next read returns it.
        BackendServer.put(backend.data.tracker(imei).unit.getJSONObject("battery_percentage"), "value", value);
    }

    private ListRoutesActivity openRoutes(String id, String name) {
        ObjectTracker tracker = new ObjectTracker();
        tracker.setId(id);
        tracker.setName(name);
        Intent intent = new Intent().putExtra("tracker", tracker);
        return Robolectric.buildActivity(ListRoutesActivity.class, intent).setup().get();
    }

    private static void addTracker(MyTrackersActivity trackers, String imei) {
        ((EditText) trackers.findViewById(R.id.imeiTracker)).setText(imei);
        trackers.findViewById(R.id.buttonAddTracker).performClick();
    }

    private static void typeCode(Activity validate, String code) {
        // The code fills four one-digit fields, so it must have at least four characters or
        // substring throws.
        int[] fields = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4};
        for (int i = 0; i < 4; i++) {
            ((EditText) validate.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
    }

    private static void pickDay(ListRoutesActivity routes, LocalDate day) {
        routes.findViewById(R.id.selectDatePicker).performClick();
        // The click must have opened a date picker, which is then the latest dialog.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Joda months run from 1 to 12 and the picker's from 0 to 11, hence the minus one.
        dialog.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Items are read from the adapter rather than from views, so rows not laid out are
        // included too. Each item must be a String or the cast fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((String) list.getAdapter().getItem(i));
        return rows;
    }

    /** The row as the list binds it. */
    private static View row(RecyclerView recycler, int position) {
        // Creates a fresh holder with view type 0 and binds it, so a row can be read without
        // laying out the RecyclerView. A list with more than one view type would need the matching
        // type.
        RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, 0);
        recycler.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** One row bound to the item at first, then reused for the item at then, as the list recycles it. */
    private static View rebound(RecyclerView recycler, int first, int then) {
        RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, 0);
        recycler.getAdapter().bindViewHolder(holder, first);
        recycler.getAdapter().bindViewHolder(holder, then);
        return holder.itemView;
    }

    private static String text(Activity activity, int id) {
        // The decor view is searched so that views anywhere in the window are found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectSnackbars(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectSnackbars(View view, List<String> texts) {
        // Snackbars are found by the material library's text view id anywhere in the tree, so
        // every snackbar still attached is collected.
        if (view.getId() == R.id.snackbar_text) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectSnackbars(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
