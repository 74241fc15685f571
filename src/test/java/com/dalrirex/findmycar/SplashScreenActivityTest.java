/*
 * Drives the splash screen under Robolectric against an in-test backend and checks where it sends
 * the user next. Each test seeds the backend's data, and in some cases the default Realm, then
 * starts the activity and reads the intent it starts. The shared helper returns the first intent
 * the activity starts once the wait condition holds. The tests cover a stored user whose login
 * succeeds, one whose stored password no longer matches, a blocked app version and the
 * notifications action.
 */
package com.dalrirex.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.notificationsmanager.MyNotificationsActivity;
import com.dalrirex.findmycar.objects.ObjectCars;
import com.dalrirex.showdialog.CustomDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackOffice;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Builds and sets up the activity with the given intent, which is null in most tests, then
     * polls the shadow for a started activity. The lambda writes each polled value into the
     * one-slot array because a lambda can only write through an effectively final holder, so the
     * intent that ended the wait is the one returned.
     */
    private Intent startSplash(Intent intent) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        final Intent[] next = new Intent[1];
        Backend.waitUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void loggedUserGetsNewTokenAndServerCarsKeepingImagePaths() {
        BackOffice.User user = backend.data.addUser("ana", "ana@example.com", "0cc175b9c0f1b6a831c399e269772661");
        BackOffice.Car seat = backend.data.addCar(user.id, "Seat", "Ibiza", "Red", "1234ABC");
        BackOffice.Car ford = backend.data.addCar(user.id, "Ford", "Focus", "Blue", "5678DEF");
        Backend.storeLoggedUser(user);
        backend.data.setConfig("show_rate_us", "1");
        Realm realm = Realm.getDefaultInstance();
        // The first stored car shares its id with a server car and carries an image path. The
        // second has an id the server does not return, so the checks below show that the merge
        // keeps the first car's path and drops the second car.
        ObjectCars withImage = new ObjectCars();
        withImage.setIdCar(seat.id);
        withImage.setImagePath("/images/seat.png");
        ObjectCars gone = new ObjectCars();
        gone.setIdCar("old");
        realm.beginTransaction();
        realm.insertOrUpdate(withImage);
        realm.insertOrUpdate(gone);
        realm.commitTransaction();

        Intent next = startSplash(null);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fromSplash", false));
        assertNotNull(Consts.ACCESS_TOKEN_USER);
        List<ObjectCars> cars = realm.where(ObjectCars.class).findAll();
        // The server has two cars and Realm held two, with one id in common. A count of 2
        // therefore means the car with id old was removed and the server's other car was added.
        assertEquals(2, cars.size());
        assertEquals("/images/seat.png", realm.where(ObjectCars.class).equalTo("idCar", seat.id).findFirst().getImagePath());
        assertEquals("Focus", realm.where(ObjectCars.class).equalTo("idCar", ford.id).findFirst().getModel());
        // Exactly one Access statistic must be recorded for this start, and the rate-us config
        // read from the server must land in the config_app preferences.
        assertEquals(1, backend.data.statCount("Access"));
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("config_app", 0).getString("show_rate_us", null));
    }

    @Test
    public void wrongStoredPasswordKeepsTheStoredCars() {
        BackOffice.User user = backend.data.addUser("ana", "ana@example.com", "right");
        backend.data.addCar(user.id, "Seat", "Ibiza", "Red", "1234ABC");
        Backend.storeLoggedUser(user);
        // Changing the password on the server after the user was stored makes the stored
        // credentials fail to log in.
        user.passW = "changed on the server";
        Realm realm = Realm.getDefaultInstance();
        ObjectCars stored = new ObjectCars();
        stored.setIdCar("7");
        realm.beginTransaction();
        realm.insertOrUpdate(stored);
        realm.commitTransaction();

        Intent next = startSplash(null);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The failed login leaves no token, and the one stored car is kept rather than replaced by
        // the server's car.
        assertNull(Consts.ACCESS_TOKEN_USER);
        assertEquals(1, realm.where(ObjectCars.class).findAll().size());
    }

    @Test
    public void blockedVersionShowsTheServersMessageThatBackLeavesUpAndGoesNoFurther() {
        backend.data.blockVersion("1", BuildConfig.VERSION_CODE, "Please update the app");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // Waits until any fragment is attached; the next line takes the first one to be the
        // dialog.
        Backend.waitUntil(() -> !splash.getSupportFragmentManager().getFragments().isEmpty());

        CustomDialog dialog = (CustomDialog) splash.getSupportFragmentManager().getFragments().get(0);
        // Back is pressed on the dialog itself and the looper is drained, so any dismissal or
        // start it posts has run before the checks.
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void notificationsActionOpensTheNotificationsList() {
        // The action string alone, with no extras, must route to the notifications list.
        Intent next = startSplash(new Intent("com.dalrirex.findmycar.OPEN_NOTIFICATIONS_ACTIVITY"));

        assertEquals(MyNotificationsActivity.class.getName(), next.getComponent().getClassName());
    }
}
