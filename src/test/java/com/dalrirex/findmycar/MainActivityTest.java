/*
 * Runs the home screen and its helpers under Robolectric against an in-process backend given by
 * the Backend rule. That backend's data is both seeded before a test and inspected after it.
 * Location reaches the app through the shadow LocationManager, and permissions through the shadow
 * application. Server answers come back asynchronously, so each test waits on a condition such as
 * a snackbar text or a stored value before it asserts. The tests cover saving a place for a
 * logged-in user and for a device with no account, the refusals, the distance panel,
 * network-status broadcasts and the drawer.
 */
package com.dalrirex.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.core.app.ApplicationProvider;

import com.dalrirex.findmycar.network.NetworkUtil;
import com.dalrirex.findmycar.notifications.RegistrationIntentService;
import com.dalrirex.findmycar.notificationsmanager.MyNotificationsActivity;
import com.dalrirex.findmycar.objects.ObjectUser;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.List;

import backend.BackOffice;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A JUnit rule, so the backend is prepared before and released after every test method; data
     * reaches into its store.
     */
    @Rule
    public Backend backend = new Backend();

    private final Application application = ApplicationProvider.getApplicationContext();

    @Before
    public void phoneHasAnId() {
        // The secure id set here is the value later asserted as the deviceId of a place saved by a
        // device with no account.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    /** The phone's position, as the GPS reports it. */
    private void feedLocation(double lat, double lng) {
        // A GPS-provider fix stamped with the current time. simulateLocation passes it to the
        // LocationManager's listeners and makes it the last known location.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** Whether a visible text on the screen (snackbars included) reads so. */
    private static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // An invisible view hides its whole subtree, since the check returns before any children
        // are visited.
        if (view.getVisibility() != View.VISIBLE) return false;
        // Only an exact, whole-text match counts; a substring does not.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * not in the layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickedCarsPlaceIsSavedAndDistanceShownAfterMoving() {
        BackOffice.User user = backend.data.addUser("ana", "ana@example.com", "pass");
        backend.data.addCar(user.id, "Seat", "Ibiza", "Red", "1234ABC");
        BackOffice.Car ford = backend.data.addCar(user.id, "Ford", "Focus", "Blue", "5678DEF");
        // The user is stored as logged in before the splash starts, so the splash forwards to the
        // home screen with that user.
        Backend.storeLoggedUser(user);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent the splash started, so the home screen
        // can be built from it.
        Backend.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // A logged-in start schedules the registration job. The no-account test asserts the
        // opposite.
        assertNotNull(application.getSystemService(JobScheduler.class).getPendingJob(RegistrationIntentService.JOB_ID));
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        feedLocation(40.4168, -3.7038);

        ((Spinner) main.findViewById(R.id.spinnerCars)).setSelection(1);
        Backend.waitUntil(() -> ford.id.equals(PreferenceManager.getDefaultSharedPreferences(main).getString("car_selected", null)));
        main.findViewById(R.id.btnSaveLocation).performClick();
        // The save is complete only when both the car's stored JSON and the snackbar are there, so
        // the wait checks both.
        Backend.waitUntil(() -> ford.jsonWithLocation != null && shows(main, main.getString(R.string.location_saved)));

        BackOffice.Place place = backend.data.placesOf(user.id).get(0);
        // The stored geolocation is the latitude and longitude in parentheses, followed by the
        // number 15.
        assertEquals("(40.4168, -3.7038)15", place.geolocation);
        assertEquals(ford.id, place.carId);
        assertTrue(ford.jsonWithLocation.contains("40.4168"));
        assertTrue(text(main, R.id.textLastLocation).startsWith("Left at 40.4168, -3.7038"));
        // The statistic is counted after the save answer, so the test waits for it instead of
        // reading it at once.
        Backend.waitUntil(() -> backend.data.statCount("UbicationsSaved") == 1);

        // Moving 0.009 degrees north (40.4168 to 40.4258) is about 0.009 × 111 km ≈ 1.0 km, which
        // is the distance asserted below.
        feedLocation(40.4258, -3.7038);
        main.findViewById(R.id.btnDistanceToCar).performClick();
        Backend.waitUntil(() -> main.findViewById(R.id.infoCarPanel).getVisibility() == View.VISIBLE);

        View panel = main.findViewById(R.id.infoCarPanel);
        // The panel's content ends exactly at the panel's bottom edge.
        assertEquals(panel.getHeight(), main.findViewById(R.id.viewContentInfoCar).getBottom());
        assertEquals("1.0 km", text(main, R.id.textDistance));
        assertEquals("12 min", text(main, R.id.textDuration));
        assertEquals("40.4168,-3.7038", text(main, R.id.textAddress));
    }

    @Test
    public void deviceWithNoAccountSavesThroughNewGeoDevice() {
        // No user is stored, so the save goes out as a device with no account.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        feedLocation(41.3874, 2.1686);

        main.findViewById(R.id.btnSaveLocation).performClick();
        Backend.waitUntil(() -> shows(main, main.getString(R.string.location_saved)));

        BackOffice.Place place = backend.data.placesOf(null).get(0);
        assertEquals("a1b2c3d4", place.deviceId);
        // With no car, the place is saved under car id "0".
        assertEquals("0", place.carId);
        assertEquals("(41.3874, 2.1686)15", place.geolocation);
        assertNull(application.getSystemService(JobScheduler.class).getPendingJob(RegistrationIntentService.JOB_ID));
    }

    @Test
    public void noPlaceNoPermissionOrNoFixSendsNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(main.getString(R.string.no_location_yet), text(main, R.id.textLastLocation));

        // Before any place is known, the distance button shows the no-location text instead of
        // opening the panel.
        main.findViewById(R.id.btnDistanceToCar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(main, main.getString(R.string.no_location_yet)));

        main.findViewById(R.id.btnSaveLocation).performClick();
        // Without the permission, tapping save asks for fine location and saves nothing.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission but no fix fed in, the save stops at the no-device-location text,
        // leaving the last-location line and the server's places untouched.
        main.findViewById(R.id.btnSaveLocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(main, main.getString(R.string.no_device_location)));
        assertEquals(main.getString(R.string.no_location_yet), text(main, R.id.textLastLocation));
        assertTrue(backend.data.placesOf(null).isEmpty());
    }

    @Test
    public void placeTheServerRefusesIsReportedAsNotSaved() {
        // A user marked logged in with an id the backend has never seen, so the server refuses the
        // save.
        ObjectUser unknown = new ObjectUser();
        unknown.setIduser("999");
        unknown.setUserLogged(true);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(unknown);
        realm.commitTransaction();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        feedLocation(40.4168, -3.7038);

        main.findViewById(R.id.btnSaveLocation).performClick();
        Backend.waitUntil(() -> shows(main, main.getString(R.string.location_not_saved)));

        assertTrue(backend.data.placesOf("999").isEmpty());
    }

    @Test
    public void losingWifiWhileMobileDataStaysUpIsNotReportedAsOffline() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> statuses = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("network_status", -1));
            }
        }, new IntentFilter("service_network"));
        // Two distinct networks, so losing one while the other is still up can be told apart from
        // losing both.
        Network wifi = ShadowNetwork.newInstance(1), mobile = ShadowNetwork.newInstance(2);
        // Every registered callback gets the same four events. The expected list of exactly four
        // statuses therefore holds only while one callback is registered.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(application.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onAvailable(wifi);
            callback.onAvailable(mobile);
            callback.onLost(wifi);
            callback.onLost(mobile);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // One broadcast per event: mobile three times, and not-connected only after both networks
        // are lost.
        assertEquals(List.of(NetworkUtil.TYPE_MOBILE, NetworkUtil.TYPE_MOBILE, NetworkUtil.TYPE_MOBILE, NetworkUtil.TYPE_NOT_CONNECTED), statuses);
    }

    @Test
    public void drawerOpensEachEntrysScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigation = main.findViewById(R.id.navigationView);
        // The home screen starts with its own entry checked.
        assertEquals(R.id.nav_home, navigation.getCheckedItem().getItemId());
        int[] entries = {R.id.nav_my_ubications, R.id.nav_parking_meter, R.id.nav_parking_area, R.id.nav_my_cars,
                R.id.nav_notifications, R.id.nav_settings};
        Class<?>[] screens = {MyUbicationsActivity.class, ParkingMeterActivity.class, ParkingAreaActivity.class,
                MyCarsActivity.class, MyNotificationsActivity.class, SettingsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Each entry must start the matching screen, and that screen's own drawer must show
            // the same entry as checked.
            navigation.getMenu().performIdentifierAction(entries[i], 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup().get();
            NavigationView itsMenu = screen.findViewById(R.id.navigationView);
            assertEquals(entries[i], itsMenu.getCheckedItem().getItemId());
        }
        // Choosing home from the home screen starts no activity.
        navigation.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
