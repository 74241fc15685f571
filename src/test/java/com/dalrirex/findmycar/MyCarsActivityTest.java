/*
 * Tests the My cars screen against the Backend rule's in-process server, with Realm as the local
 * store and default shared preferences holding the selected car. logIn must run before
 * openFromDrawer for the logged-in path: it stores the user, sets the global access token and
 * makes openFromDrawer wait for the list. Requests are asynchronous, so helpers wait on a new
 * adapter, a full set of laid-out rows or a hidden loading panel before assertions read the list,
 * the server's data and Realm. The tests cover listing and refreshing, adding and editing through
 * the car dialog, deleting by selection, the temporary car "0" and a refused delete.
 */
package com.dalrirex.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.loginManager.LoginActivity;
import com.dalrirex.findmycar.objects.ObjectCars;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.BackOffice;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MyCarsActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Stays null unless logIn runs. openFromDrawer uses that to decide whether to wait for the
     * list.
     */
    private BackOffice.User user;

    private void logIn() {
        user = backend.data.addUser("ana", "ana@example.com", "0cc175b9c0f1b6a831c399e269772661");
        Backend.storeLoggedUser(user);
        // The token goes into a static field that the app's requests read, so it must be set
        // before any screen is opened.
        Consts.ACCESS_TOKEN_USER = backend.data.issueToken(user);
    }

    /** Opens My cars from the home screen's drawer; for a logged-in user, waits for the list. */
    private MyCarsActivity openFromDrawer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu()
                .performIdentifierAction(R.id.nav_my_cars, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The drawer must start My cars, not just any screen.
        assertEquals(MyCarsActivity.class.getName(), intent.getComponent().getClassName());
        MyCarsActivity screen = Robolectric.buildActivity(MyCarsActivity.class, intent).setup().get();
        // A user who is not logged in gets the not-registered view and no adapter, so waiting for
        // one would never end.
        if (user != null) Backend.waitUntil(() -> list(screen).getAdapter() != null);
        return screen;
    }

    private static RecyclerView list(MyCarsActivity screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    /** The rows' titles ("brand model") as shown. */
    private static List<String> rows(MyCarsActivity screen) {
        RecyclerView list = list(screen);
        // Children hold only rows that have been laid out, so the wait makes sure every item has a
        // view. This assumes all rows fit on the screen.
        Backend.waitUntil(() -> list.getChildCount() == list.getAdapter().getItemCount());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** Waits until the screen's request has answered: its loading panel is gone. */
    private static void waitForAnswer(MyCarsActivity screen) {
        // The loading panel becomes GONE once the request's answer has been handled, so it marks
        // the end of an edit or delete.
        Backend.waitUntil(() -> screen.findViewById(R.id.contentLoading).getVisibility() == View.GONE);
    }

    private static Dialog fillCarDialog(String brand, String model, String color, String carNumber) {
        // Always the most recent dialog, so a dialog left open after a refused entry is filled
        // again by the next call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.brand)).setText(brand);
        ((EditText) dialog.findViewById(R.id.model)).setText(model);
        ((EditText) dialog.findViewById(R.id.color)).setText(color);
        ((EditText) dialog.findViewById(R.id.carNumber)).setText(carNumber);
        // OK runs the checks. On a failure the dialog stays up and the field gets an error;
        // otherwise the request is sent.
        dialog.findViewById(R.id.ok_dialog).performClick();
        return dialog;
    }

    private static List<String> storedIds() {
        List<String> ids = new ArrayList<>();
        // Ids come in Realm's result order. The tests compare that order with the server's order.
        for (ObjectCars car : Realm.getDefaultInstance().where(ObjectCars.class).findAll()) ids.add(car.getIdCar());
        return ids;
    }

    private static SharedPreferences prefs(MyCarsActivity screen) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(screen);
    }

    /**
     * A finger pulls the list down and the spinner starts; the widget tells its listener when the
     * spinner's animation ends, which needs drawing (none under Robolectric): the test tells it.
     */
    private static void pullToRefresh(MyCarsActivity screen) throws Exception {
        // Kept so the wait below can tell when the refresh has set a new adapter instance.
        RecyclerView.Adapter<?> before = list(screen).getAdapter();
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeContainer);
        long t = SystemClock.uptimeMillis();
        // Down at y=10, then moves in 40-pixel steps down to y=640, then up. A pull that long
        // starts the refresh spinner.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 640; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
        assertTrue(swipe.isRefreshing());
        // The listener is read from the widget's private field. If the library renames it,
        // getDeclaredField throws and every refresh test fails.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Identity comparison, so the refresh is seen as done only if it installs a new adapter,
        // not if it updates the old one.
        Backend.waitUntil(() -> list(screen).getAdapter() != before);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void userNotLoggedInGetsTheNotRegisteredViewWithItsLogin() {
        MyCarsActivity screen = openFromDrawer();

        TextView text = screen.findViewById(R.id.textNoData);
        assertEquals(screen.getString(R.string.init_session_to_save_data), text.getText().toString());
        screen.findViewById(R.id.buttonNoData).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The login screen is told which screen sent it, and My cars finishes so it is not left
        // behind.
        assertEquals(MyCarsActivity.class, LoginActivity.beforeActivity);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void listShowsTheServersCarsAndPullToRefreshReplacesThem() throws Exception {
        logIn();
        backend.data.addCar(user.id, "Seat", "Ibiza", "Red", "1234ABC");
        // An empty plate is accepted both here and in the dialog test below.
        BackOffice.Car ford = backend.data.addCar(user.id, "Ford", "Focus", "Blue", "");
        MyCarsActivity screen = openFromDrawer();
        assertEquals(List.of("Seat Ibiza", "Ford Focus"), rows(screen));

        // The server drops the Ford and gains a Kia. The refresh must show the new set, and Realm
        // must hold exactly those two cars.
        backend.data.deleteCars(user.id, List.of(ford.id));
        BackOffice.Car kia = backend.data.addCar(user.id, "Kia", "Rio", "White", "");
        pullToRefresh(screen);

        assertEquals(List.of("Seat Ibiza", "Kia Rio"), rows(screen));
        assertEquals(2, storedIds().size());
        assertTrue(storedIds().contains(kia.id));
    }

    @Test
    public void addsTwoCarsAfterTheDialogRefusesAnEmptyBrand() {
        logIn();
        MyCarsActivity screen = openFromDrawer();
        assertEquals(screen.getString(R.string.no_cars_added),
                ((TextView) screen.findViewById(R.id.textNoData)).getText().toString());

        screen.findViewById(R.id.fab).performClick();
        // An empty brand is refused on the dialog itself. The dialog stays open with an error on
        // the field, and nothing reaches the server.
        Dialog dialog = fillCarDialog("", "Ibiza", "Red", "1234ABC");
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.error_required_field),
                ((EditText) dialog.findViewById(R.id.brand)).getError().toString());
        assertTrue(backend.data.carsOf(user.id).isEmpty());

        fillCarDialog("Seat", "Ibiza", "Red", "1234ABC");
        // Each add is awaited before the next, so the fab opens a new dialog only after the first
        // car's row is shown.
        Backend.waitUntil(() -> rows(screen).size() == 1);
        screen.findViewById(R.id.fab).performClick();
        fillCarDialog("Ford", "Focus", "Blue", "");
        Backend.waitUntil(() -> rows(screen).size() == 2);

        assertEquals(List.of("Seat Ibiza", "Ford Focus"), rows(screen));
        List<BackOffice.Car> onServer = backend.data.carsOf(user.id);
        assertEquals("Ford", onServer.get(1).brand);
        // Realm keeps the cars in the server's order.
        assertEquals(List.of(onServer.get(0).id, onServer.get(1).id), storedIds());
        Backend.waitUntil(() -> backend.data.statCount("NewVehicles") == 2);
    }

    @Test
    public void editsACarFromTheRowMenu() {
        logIn();
        BackOffice.Car seat = backend.data.addCar(user.id, "Seat", "Ibiza", "Red", "1234ABC");
        MyCarsActivity screen = openFromDrawer();

        // A plain tap opens the row's menu, and item 0 opens the car dialog already filled with
        // the car's values.
        list(screen).getChildAt(0).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Ibiza", ((EditText) dialog.findViewById(R.id.model)).getText().toString());
        fillCarDialog("Seat", "Leon", "Red", "1234ABC");
        waitForAnswer(screen);

        // The backend's object is read directly, so the new model shows there after the edit
        // request.
        assertEquals("Leon", seat.model);
        assertEquals(List.of("Seat Leon"), rows(screen));
        assertEquals("Leon", Realm.getDefaultInstance().where(ObjectCars.class)
                .equalTo("idCar", seat.id).findFirst().getModel());
    }

    @Test
    public void deletesACarByLongPressAndClearsItAsTheSelectedCar() {
        logIn();
        backend.data.addCar(user.id, "Seat", "Ibiza", "Red", "1234ABC");
        BackOffice.Car ford = backend.data.addCar(user.id, "Ford", "Focus", "Blue", "");
        MyCarsActivity screen = openFromDrawer();
        prefs(screen).edit().putString("car_selected", ford.id).commit();

        // A long press selects the row, and the delete action sends the selected ids.
        list(screen).getChildAt(1).performLongClick();
        screen.findViewById(R.id.action_delete).performClick();
        waitForAnswer(screen);

        assertEquals(List.of("Seat Ibiza"), rows(screen));
        assertEquals(1, backend.data.carsOf(user.id).size());
        assertFalse(storedIds().contains(ford.id));
        // Deleting the selected car removes its car_selected entry.
        assertNull(prefs(screen).getString("car_selected", null));
    }

    @Test
    public void dialogRequiresBrandModelAndColourAndTakesAtMost25Characters() {
        logIn();
        MyCarsActivity screen = openFromDrawer();
        screen.findViewById(R.id.fab).performClick();
        String required = screen.getString(R.string.error_required_field);

        Dialog dialog = fillCarDialog("Seat", "", "Red", "");
        assertEquals(required, ((EditText) dialog.findViewById(R.id.model)).getError().toString());
        fillCarDialog("Seat", "Ibiza", "", "");
        assertEquals(required, ((EditText) dialog.findViewById(R.id.color)).getError().toString());
        assertTrue(dialog.isShowing());

        // The brand is cut to 25 characters, "Mercedes-Benz Clase C Cou", and the counter shows 25
        // − 25 = 0 left.
        fillCarDialog("Mercedes-Benz Clase C Coupe Sport", "Ibiza", "Red", "");
        assertEquals("0", ((TextView) dialog.findViewById(R.id.lenthToFinalBrand)).getText().toString());
        Backend.waitUntil(() -> !backend.data.carsOf(user.id).isEmpty());
        BackOffice.Car car = backend.data.carsOf(user.id).get(0);
        assertEquals("Mercedes-Benz Clase C Cou", car.brand);
        assertEquals("", car.carNumber);
    }

    @Test
    public void refreshReplacesTheStoredCarsAndTheTemporaryCarGivesItsPlaceToTheFirstNewCar() throws Exception {
        logIn();
        // Car "0" is the temporary car that a save made without cars uses. It holds the location,
        // which the first real car must take over.
        ObjectCars temporary = new ObjectCars();
        temporary.setIdCar("0");
        temporary.setJsonWithLocation("{\"lat\":\"40.4\",\"lng\":\"-3.7\"}");
        ObjectCars old = new ObjectCars();
        old.setIdCar("old");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(temporary);
        realm.insertOrUpdate(old);
        realm.commitTransaction();

        MyCarsActivity screen = openFromDrawer();
        // The first load with an empty server list removes "old" but keeps the temporary "0", and
        // no car becomes selected.
        assertEquals(List.of("0"), storedIds());
        assertNull(prefs(screen).getString("car_selected", null));

        BackOffice.Car seat = backend.data.addCar(user.id, "Seat", "Ibiza", "Red", "");
        BackOffice.Car ford = backend.data.addCar(user.id, "Ford", "Focus", "Blue", "");
        pullToRefresh(screen);

        assertEquals(List.of(seat.id, ford.id), storedIds());
        // After the refresh "0" is gone. The first car in the server's order, the Seat, inherits
        // its location and the Ford gets none.
        assertEquals(temporary.getJsonWithLocation(), screen.getCarById(seat.id).getJsonWithLocation());
        assertNull(screen.getCarById(ford.id).getJsonWithLocation());
    }

    @Test
    public void deleteKeepsTheSelectedCarWhenOthersGoAndKeepsEverythingWhenTheServerRefuses() {
        logIn();
        BackOffice.Car seat = backend.data.addCar(user.id, "Seat", "Ibiza", "Red", "");
        backend.data.addCar(user.id, "Ford", "Focus", "Blue", "");
        backend.data.addCar(user.id, "Kia", "Rio", "White", "");
        MyCarsActivity screen = openFromDrawer();
        prefs(screen).edit().putString("car_selected", seat.id).commit();

        // The long press starts selection on the Ford. A plain tap on the Kia in selection mode
        // adds it, so both are deleted while the Seat stays selected.
        list(screen).getChildAt(1).performLongClick();
        list(screen).getChildAt(2).performClick();
        screen.findViewById(R.id.action_delete).performClick();
        waitForAnswer(screen);
        assertEquals(List.of("Seat Ibiza"), rows(screen));
        assertEquals(List.of(seat.id), storedIds());
        assertEquals(seat.id, prefs(screen).getString("car_selected", null));

        // Deleting the Seat on the server first makes the next delete request fail. The list,
        // Realm and car_selected must then stay exactly as they were.
        backend.data.deleteCars(user.id, List.of(seat.id));
        list(screen).getChildAt(0).performLongClick();
        screen.findViewById(R.id.action_delete).performClick();
        waitForAnswer(screen);
        assertEquals(List.of("Seat Ibiza"), rows(screen));
        assertEquals(List.of(seat.id), storedIds());
        assertEquals(seat.id, prefs(screen).getString("car_selected", null));
    }
}
