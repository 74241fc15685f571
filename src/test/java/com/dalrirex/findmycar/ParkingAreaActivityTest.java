/*
 * Robolectric tests of the parking-area screen, whose areas are stored in Realm. Areas are added
 * through a dialog with a floor wheel, a colour picker and a letter, and deleted through a confirm
 * dialog. The helpers press the widgets as a user would and idle the main looper so dialogs,
 * fragments and list refreshes happen before anything is read. Results are checked as row strings
 * and as the ids kept in Realm. New ids come from the MyApplication.parkingAreadId counter, which
 * the application's onCreate seeds from the areas already stored.
 */
package com.dalrirex.findmycar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirex.findmycar.Adapters.AdapterParkingArea;
import com.dalrirex.findmycar.loginManager.LoginActivity;
import com.dalrirex.findmycar.objects.ObjectParkingArea;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ParkingAreaActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * JUnit builds a new test instance for each test, so each test opens its own default Realm
     * here.
     */
    private final Realm realm = Realm.getDefaultInstance();

    @Test
    public void loggedUserAddsThreeAreasAndDeletesTheMiddleOne() {
        Backend.storeLoggedUser(backend.data.addUser("ana", "ana@example.com", "pw"));
        ParkingAreaActivity screen = openFromDrawer();

        // Each call gives a floor, a swatch position in the picker's grid and a letter. For
        // example, floor -1 with swatch 4 is expected to show colour #F44336.
        addArea(screen, -1, 4, "A");
        addArea(screen, 2, 8, "B");
        addArea(screen, 0, 10, "C");

        // A row is labelled with its id plus one, so ids 1, 2 and 3 show as Car 2, Car 3 and Car
        // 4.
        assertEquals(List.of("Car 2 -1 A #F44336", "Car 3 2 B #2196F3", "Car 4 0 C #4CAF50"), rows(screen));
        clickRowDelete(screen, 1);
        clickDialogButton(R.id.ok_dialog);
        assertEquals(List.of("Car 2 -1 A #F44336", "Car 4 0 C #4CAF50"), rows(screen));
        // Deleting the middle area leaves ids 1 and 3 as they were; the remaining areas are not
        // renumbered.
        assertEquals(List.of(1, 3), storedIds());
    }

    @Test
    public void withoutLoginTheScreenOffersTheLoginAndComesBack() {
        ParkingAreaActivity screen = openFromDrawer();

        assertEquals("Log in to keep your data", ((TextView) screen.findViewById(R.id.textNoData)).getText().toString());
        screen.findViewById(R.id.buttonNoData).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // LoginActivity.beforeActivity records the screen to return to after login.
        assertEquals(ParkingAreaActivity.class, LoginActivity.beforeActivity);
    }

    @Test
    public void idsRiseAboveTheStoredMaximumAcrossARestart() {
        Backend.storeLoggedUser(backend.data.addUser("ana", "ana@example.com", "pw"));
        storeArea(9, "3");
        // The ids are stored out of order, 9 and then 4, so the counter has to follow the maximum
        // rather than the last area stored.
        storeArea(4, "1");
        // a new start of the app: the counter begins again and is seeded from what the phone keeps
        MyApplication.parkingAreadId = new AtomicInteger();
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Once the counter is replaced and onCreate runs again, new ids start above the stored
        // maximum: 9 becomes 10 and then 11.
        ParkingAreaActivity screen = openFromDrawer();

        addArea(screen, 0, 0, "D");
        addArea(screen, 1, 1, "E");

        assertEquals(List.of(9, 4, 10, 11), storedIds());
        // The restart leaves the existing areas as stored, so area 9 keeps floor "3".
        assertEquals("3", realm.where(ObjectParkingArea.class).equalTo("id", 9).findFirst().getFloor());
    }

    @Test
    public void deleteRemovesTheAreaWithTheRowsIdOnlyAfterOk() {
        Backend.storeLoggedUser(backend.data.addUser("ana", "ana@example.com", "pw"));
        // With ids 7, 3 and 5, row 1 holds id 3, so the delete must remove the area by the row's
        // own id and not by the row's position.
        storeArea(7, "0");
        storeArea(3, "1");
        storeArea(5, "2");
        ParkingAreaActivity screen = openFromDrawer();

        clickRowDelete(screen, 1);
        clickDialogButton(R.id.cancel_dialog);
        // Cancel leaves every area stored.
        assertEquals(List.of(7, 3, 5), storedIds());
        clickRowDelete(screen, 1);
        clickDialogButton(R.id.ok_dialog);
        assertEquals(List.of(7, 5), storedIds());
        // These areas have no letter, so their rows show only the label and the floor.
        assertEquals(List.of("Car 8 0", "Car 6 2"), rows(screen));
    }

    @Test
    public void rowReusedForAnAreaWithoutColourShowsTheLayoutGrey() {
        Backend.storeLoggedUser(backend.data.addUser("ana", "ana@example.com", "pw"));
        ParkingAreaActivity screen = openFromDrawer();
        // plain has no colour set, and red is the area whose row will be reused.
        ObjectParkingArea red = new ObjectParkingArea(), plain = new ObjectParkingArea();
        red.setId(1);
        red.setColor("#F44336");
        plain.setId(2);
        AdapterParkingArea adapter = new AdapterParkingArea(screen, List.of(red, plain), screen);
        ListView list = screen.findViewById(R.id.list_view);

        // as a scrolled list does: the row that showed the red area shows the next one
        View row = adapter.getView(0, null, list);
        // Passing the red area's row as convertView means the adapter must reset the colour to the
        // layout's grey, not leave it red.
        adapter.getView(1, row, list);
        assertEquals(screen.getColor(R.color.material_grey_500), ((ColorDrawable) row.findViewById(R.id.color_park).getBackground()).getColor());
    }

    /** From the home screen's lateral menu, as the user does. */
    private ParkingAreaActivity openFromDrawer() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView menu = home.findViewById(R.id.navigationView);
        menu.getMenu().performIdentifierAction(R.id.nav_parking_area, 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ParkingAreaActivity.class, next).setup().get();
    }

    /** The add button, the floor wheel (one tap per floor), a colour swatch, the letter and OK. */
    private void addArea(ParkingAreaActivity screen, int floor, int swatch, String letter) {
        // The wheel steps down by clicking child 0 and up by clicking child 2, once per floor. So
        // -1 is one tap on child 0, 2 is two taps on child 2, and 0 is no tap.
        screen.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup wheel = dialog.findViewById(R.id.floor);
        for (int i = 0; i < Math.abs(floor); i++) wheel.getChildAt(floor < 0 ? 0 : 2).performClick();
        // Focusing the colour field opens the picker, a framework DialogFragment tagged with the
        // R.string.color text. The idle lets its transaction commit before the lookup.
        dialog.findViewById(R.id.color).requestFocus();
        idle();
        DialogFragment picker = (DialogFragment) screen.getFragmentManager().findFragmentByTag(screen.getString(R.string.color));
        // The swatch number is the index of the child clicked in the picker's GridLayout.
        find(picker.getDialog().getWindow().getDecorView(), GridLayout.class).getChildAt(swatch).performClick();
        ((EditText) dialog.findViewById(R.id.letter)).setText(letter);
        dialog.findViewById(R.id.ok_dialog).performClick();
        // The idle runs the saving and the list refresh that OK posts before the next step reads
        // anything.
        idle();
    }

    private void clickRowDelete(ParkingAreaActivity screen, int row) {
        // The list's children exist only after its posted layout pass, so the looper is idled
        // before a row is read.
        idle();
        ((ListView) screen.findViewById(R.id.list_view)).getChildAt(row).findViewById(R.id.btnDeleteParkingArea).performClick();
    }

    private void clickDialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** Each shown row as "label floor [letter colour]". */
    private List<String> rows(ParkingAreaActivity screen) {
        idle();
        ListView list = screen.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        // Only the laid-out children are read, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String text = text(row, R.id.name_park) + " " + text(row, R.id.floor_park);
            // A row with no letter leaves out both the letter and the colour, giving strings such
            // as "Car 8 0".
            if (!text(row, R.id.letter_park).isEmpty()) {
                int color = ((ColorDrawable) row.findViewById(R.id.color_park).getBackground()).getColor();
                // The mask drops the alpha and %06X prints six upper-case hex digits, so an opaque
                // red becomes "#F44336".
                text += " " + text(row, R.id.letter_park) + " " + String.format("#%06X", 0xFFFFFF & color);
            }
            rows.add(text);
        }
        return rows;
    }

    private List<Integer> storedIds() {
        List<Integer> ids = new ArrayList<>();
        // The tests compare this list in the order Realm returns the areas, which for these
        // inserts is the order they were stored.
        for (ObjectParkingArea area : realm.where(ObjectParkingArea.class).findAll()) ids.add(area.getId());
        return ids;
    }

    /**
     * insertOrUpdate replaces any stored area with the same id, and the new area has no letter or
     * colour.
     */
    private void storeArea(int id, String floor) {
        ObjectParkingArea area = new ObjectParkingArea();
        area.setId(id);
        area.setFloor(floor);
        realm.beginTransaction();
        realm.insertOrUpdate(area);
        realm.commitTransaction();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The search is depth first and returns the first view of the type, or null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
