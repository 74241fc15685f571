/*
 * Robolectric tests that drive the notifications screen end to end against the Backend rule, which
 * holds each test's data and a server whose routes a test can replace. The helpers open the screen
 * either with the intent the home drawer starts or with none. They wait on the Backend until the
 * screen has settled on a list or a no-data view, then force a fixed layout so the rows exist as
 * view holders. The tests check the unread markers and what each row's extra button starts. They
 * also check the login offer for a user who is not logged in, and the empty state when the
 * server's count and items disagree.
 */
package com.dalrirex.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.findmycar.loginManager.LoginActivity;
import com.dalrirex.findmycar.network.NetworkUtil;
import com.dalrirex.findmycar.notificationsmanager.MyNotificationsActivity;
import com.dalrirex.findmycar.notificationsmanager.NotificationDownloadManager;
import com.dalrirex.findmycar.objects.ObjectUser;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackOffice;

@RunWith(RobolectricTestRunner.class)
public class MyNotificationsActivityTest {

    /**
     * Each test gets fresh data from backend.data, and can override a server route through
     * backend.server, as the count test does.
     */
    @Rule
    public Backend backend = new Backend();

    /** The intent the drawer of the home screen starts for "Notifications". */
    private static Intent fromDrawer() {
        // The home screen is fully set up and its drawer item is fired, so the test opens the
        // notifications screen with the same intent the app would start.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.nav_notifications, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Starts the screen and waits until its list (or its no-data view) is shown. */
    private static MyNotificationsActivity open(Intent intent) {
        MyNotificationsActivity screen = Robolectric.buildActivity(MyNotificationsActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The condition ends on either outcome, so a screen that decides to show the no-data view
        // returns instead of waiting for an adapter that never comes.
        Backend.waitUntil(() -> list.getAdapter() != null || screen.findViewById(R.id.textNoData) != null);
        // RecyclerView creates view holders only during layout, so without this fixed 1080x1920
        // pass row() would find no holder to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return screen;
    }

    private static View row(MyNotificationsActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a position that was not laid out, so
        // only rows that fit in the size open() uses can be read here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The status checkIfUnreadNotifications reports: 1 when the user has unread notifications. */
    private static int unreadStatus(ObjectUser user) {
        // A one-element array lets the callback write the code from inside the lambda, and -1
        // marks that no callback has arrived yet; the result argument is ignored.
        int[] status = {-1};
        new NotificationDownloadManager().checkIfUnreadNotifications(user, (result, code) -> status[0] = code);
        Backend.waitUntil(() -> status[0] != -1);
        return status[0];
    }

    @Test
    public void listFromTheDrawerShowsUnreadThenReadAndOpensTheNamedActivity() {
        // the data file holds three notifications for this user
        BackOffice.User user = backend.data.addUser("driver", "driver@example.com", "secret");
        ObjectUser logged = Backend.storeLoggedUser(user);
        // Before the screen is ever opened, the check reports unread notifications for this user.
        assertEquals(1, unreadStatus(logged));

        MyNotificationsActivity screen = open(fromDrawer());

        // On the first open all three rows are counted and each one shows its unread marker.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, row(screen, i).findViewById(R.id.unreaded).getVisibility());
        }
        View tips = row(screen, 1);
        assertEquals("Parking tips", text(tips, R.id.title));
        assertEquals("Read more", text(tips, R.id.buttonAditional));
        // Row 0 has no extra button, while row 1 shows one labelled "Read more".
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.buttonAditional).getVisibility());
        // The extra button on the tips row starts an ACTION_VIEW intent on the notification's link
        // rather than an app screen.
        tips.findViewById(R.id.buttonAditional).performClick();
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://tips.example/parking", browser.getDataString());
        // The test waits until the backend holds none of the user's notifications as unread; the
        // check then reports 0.
        Backend.waitUntil(() -> backend.data.notificationsOf(user).stream().noneMatch(n -> n.unreaded));
        assertEquals(0, unreadStatus(logged));

        // The second open comes through the drawer again, and the rows now load as read.
        MyNotificationsActivity again = open(fromDrawer());

        View meter = row(again, 2);
        assertEquals(View.GONE, meter.findViewById(R.id.unreaded).getVisibility());
        // A row whose notification names ParkingMeterActivity starts that screen with
        // from=notification and finishes the list.
        meter.performClick();
        Intent opened = shadowOf(again).getNextStartedActivity();
        assertEquals(ParkingMeterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("notification", opened.getStringExtra("from"));
        assertTrue(again.isFinishing());
    }

    @Test
    public void userNotLoggedInIsOfferedTheLogin() {
        // No user has been stored, so the screen starts in its logged-out state.
        MyNotificationsActivity screen = Robolectric.buildActivity(MyNotificationsActivity.class).setup().get();

        assertEquals(screen.getString(R.string.init_session_to_save_data), text(screen.getWindow().getDecorView(), R.id.textNoData));
        assertNull(((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter());
        // the network drops and comes back
        for (int status : new int[]{NetworkUtil.TYPE_NOT_CONNECTED, NetworkUtil.TYPE_WIFI}) {
            // A network drop and then a return on wifi are sent through the local broadcast
            // channel the screen listens on, and the looper is idled after each so its receiver
            // runs. The login prompt must survive the reconnect.
            LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("service_network")
                    .putExtra("type", "network_changed").putExtra("network_status", status));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(screen.getString(R.string.init_session_to_save_data), text(screen.getWindow().getDecorView(), R.id.textNoData));
        screen.findViewById(R.id.buttonNoData).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buttonNamingAnActivityPassesTheParamsAsExtras() {
        BackOffice.User user = backend.data.addUser("ana", "ana@example.com", "secret");
        Backend.storeLoggedUser(user);
        // The rows follow the order the notifications were added, so row 0 is "two", row 1 is
        // "one" and row 2 is "bare".
        BackOffice.Notification two = backend.data.addNotification(user.email, "New car", "Add it to your cars");
        two.fields.put("TextButton", "Open");
        two.fields.put("URLButtonOpen", "MyCarsActivity");
        two.fields.put("Params", "idCar=5&from=push");
        BackOffice.Notification one = backend.data.addNotification(user.email, "Your car", "See your car");
        one.fields.put("TextButton", "Open");
        one.fields.put("URLButtonOpen", "MyCarsActivity");
        one.fields.put("Params", "idCar=7");
        BackOffice.Notification bare = backend.data.addNotification(user.email, "Old car", "See your old car");
        bare.fields.put("TextButton", "Open");
        bare.fields.put("URLButtonOpen", "MyCarsActivity");
        bare.fields.put("Params", "idCar");

        // Without an intent, Robolectric gives the activity a default one.
        MyNotificationsActivity screen = open(null);
        // getNextStartedActivity consumes each started intent, so reading one after each click
        // pairs each intent with its row.
        row(screen, 0).findViewById(R.id.buttonAditional).performClick();
        Intent first = shadowOf(screen).getNextStartedActivity();
        row(screen, 1).findViewById(R.id.buttonAditional).performClick();
        Intent second = shadowOf(screen).getNextStartedActivity();
        row(screen, 2).findViewById(R.id.buttonAditional).performClick();
        Intent third = shadowOf(screen).getNextStartedActivity();

        assertEquals(MyCarsActivity.class.getName(), first.getComponent().getClassName());
        // "idCar=5&from=push" is split on '&' and '=' into two string extras, idCar "5" and from
        // "push".
        assertEquals("5", first.getStringExtra("idCar"));
        assertEquals("push", first.getStringExtra("from"));
        assertEquals("7", second.getStringExtra("idCar"));
        assertFalse(second.hasExtra("from"));
        // A parameter with no '=' still becomes an extra, with an empty value.
        assertEquals("", third.getStringExtra("idCar"));
    }

    @Test
    public void countNotMatchingTheItemsShowsNoNotifications() {
        Backend.storeLoggedUser(backend.data.addUser("ana", "ana@example.com", "secret"));
        // The override answers with an ItemsCount of 2 but only one item, and the screen treats
        // this mismatch as having no notifications, setting no adapter.
        backend.server.route("POST", "notificationsapps/list/*", r -> new JSONObject(
                "{\"Success\":1,\"Result\":{\"ItemsCount\":2,\"Items\":[{\"ID\":\"1\",\"Title\":\"Hello\","
                        + "\"Message\":\"Hi\",\"DatePublish\":\"2024-05-02 10:00:00\",\"Unreaded\":true}]}}"));

        MyNotificationsActivity screen = open(null);

        assertEquals(screen.getString(R.string.no_notifications), text(screen.getWindow().getDecorView(), R.id.textNoData));
        assertNull(((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter());
    }
}
