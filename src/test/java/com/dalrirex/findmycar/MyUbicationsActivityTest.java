/*
 * Robolectric tests of the saved-places screen: listing a place, opening its detail screen,
 * deleting checked places through the list's action mode, and the empty, failed and logged-out
 * states. A logged user is stored through the Backend and given a token in the static
 * Consts.ACCESS_TOKEN_USER. Replacing that token with an unknown value makes the download fail.
 * Places are added to the Backend's data, and the tests wait until the list gets its adapter
 * before reading rows.
 */
package com.dalrirex.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.objects.ObjectUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.BackOffice;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MyUbicationsActivityTest {

    @Rule
    public Backend backend = new Backend();

    /** The user logged in as the splash leaves them: stored on the phone, with an access token. */
    private BackOffice.User loggedUser() {
        BackOffice.User user = backend.data.addUser("ana", "ana@example.com", "pass");
        Backend.storeLoggedUser(user);
        // The token lives in a static field, so it carries over to every screen opened later in
        // the same test until it is reassigned.
        Consts.ACCESS_TOKEN_USER = backend.data.issueToken(user);
        return user;
    }

    private static MyUbicationsActivity open() {
        return Robolectric.buildActivity(MyUbicationsActivity.class).setup().get();
    }

    private static ListView list(MyUbicationsActivity screen) {
        return screen.findViewById(R.id.listUbications);
    }

    private static String row(MyUbicationsActivity screen, int position) {
        ListView list = list(screen);
        // Passing a null convertView makes the adapter inflate a fresh row, which is then read
        // through the platform's text1 id.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
    }

    private static boolean shows(View view, String text) {
        // A hidden view hides its whole subtree, so a text counts as shown only if every view on
        // the way down to it is visible.
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void savedPlaceOpensOnItsDetailScreen() {
        BackOffice.User user = loggedUser();
        // The location string holds a parenthesised latitude and longitude followed by a number,
        // and only the two coordinates reach the detail intent.
        backend.data.addPlace(user.id, "dev-1", "7", "(40.4168, -3.7038)15", "Seat");
        MyUbicationsActivity screen = open();
        Backend.waitUntil(() -> list(screen).getAdapter() != null);
        assertEquals("Seat", row(screen, 0));

        // A null view and id 0 are enough to run the list's item-click listener for position 0.
        list(screen).performItemClick(null, 0, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowMyUbicationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("40.4168", intent.getStringExtra("latitude"));
        assertEquals("-3.7038", intent.getStringExtra("longitude"));
        // The detail screen is built from that intent and must show the place's description as its
        // title without finishing.
        ShowMyUbicationActivity detail = Robolectric.buildActivity(ShowMyUbicationActivity.class, intent).setup().get();
        assertEquals("Seat", detail.getSupportActionBar().getTitle().toString());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void checkedPlacesAreDeletedOnTheServer() {
        BackOffice.User user = loggedUser();
        backend.data.addPlace(user.id, "dev-1", "7", "(40.4168, -3.7038)15", "Seat");
        backend.data.addPlace(user.id, "dev-1", "8", "(41.3874, 2.1686)15", "Ford");
        MyUbicationsActivity screen = open();
        Backend.waitUntil(() -> list(screen).getAdapter() != null);

        // Checking an item on a multiple-choice-modal list starts the action mode. The ListView
        // has no public getter for that mode, so it is read from its private field.
        list(screen).setItemChecked(0, true);
        ActionMode mode = ReflectionHelpers.getField(list(screen), "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        // The wait ends once the server holds a single place; by then the list has also dropped
        // the deleted row.
        Backend.waitUntil(() -> backend.data.placesOf(user.id).size() == 1);

        assertEquals("Ford", backend.data.placesOf(user.id).get(0).description);
        assertEquals(1, list(screen).getAdapter().getCount());
        assertEquals("Ford", row(screen, 0));
    }

    @Test
    public void emptyListFailedDownloadAndNoUserShowTheirStates() {
        // A user with no places gets an adapter with no rows, and the screen shows the
        // no_ubications text.
        loggedUser();
        MyUbicationsActivity empty = open();
        Backend.waitUntil(() -> list(empty).getAdapter() != null);
        assertTrue(shows(empty.getWindow().getDecorView(), empty.getString(R.string.no_ubications)));

        // With a token the backend does not know, the download fails, error_unknown is shown and
        // no adapter is set.
        Consts.ACCESS_TOKEN_USER = "revoked";
        MyUbicationsActivity failed = open();
        Backend.waitUntil(() -> shows(failed.getWindow().getDecorView(), failed.getString(R.string.error_unknown)));
        assertNull(list(failed).getAdapter());

        // Removing every stored ObjectUser leaves no logged user, and the init_session text
        // appears right after setup with no wait.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(ObjectUser.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        MyUbicationsActivity noUser = open();
        assertTrue(shows(noUser.getWindow().getDecorView(), noUser.getString(R.string.init_session)));
    }
}
