/*
 * Drives the lock library inside the app under Robolectric, with no device. Before each test the
 * library's static counters and init flag are reset and the application is created again, so every
 * test begins as a fresh process does. Each test then works the real views. A keypad overlay is
 * placed in an activity's content view, settings rows sit in a recycler list, and time options sit
 * in a dialog. The test checks the toasts, the library's state flags and the listeners it calls.
 * The private helpers click a digit at a time or a row at a time, and drain the main looper after
 * each click so posted work has run before the next assertion.
 */
package com.dalrirex.findmycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrirex.lockapp.ConfiguratePasswordActivity;
import com.dalrirex.lockapp.LockApp;
import com.dalrirex.lockapp.LockPreferences;
import com.dalrirex.lockapp.MyLifecycleHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LockAppTest {

    /**
     * Keypad button ids ordered so that a digit's value is its index: DIGITS[7] is numlock_b7.
     */
    private static final int[] DIGITS = {R.id.numlock_b0, R.id.numlock_b1, R.id.numlock_b2, R.id.numlock_b3,
            R.id.numlock_b4, R.id.numlock_b5, R.id.numlock_b6, R.id.numlock_b7, R.id.numlock_b8, R.id.numlock_b9};

    /**
     * The app object is created once per test by Robolectric, and newProcess calls its onCreate
     * once more after the statics are cleared.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private LockApp lock;

    /**
     * On a phone the app starts (and LockApp.init runs) once per process; Robolectric keeps the
     * library's statics from earlier tests, so each test starts the app as a new process does.
     */
    @Before
    public void newProcess() throws Exception {
        // These fields are reached by reflection because they are not public. A renamed field
        // makes getDeclaredField throw NoSuchFieldException, and every test then fails in setup.
        setStatic(LockApp.class, "isInitCalled", false);
        setStatic(MyLifecycleHandler.class, "started", 0);
        setStatic(MyLifecycleHandler.class, "stopped", 0);
        app.onCreate();
        // Read only after onCreate, so the instance belongs to this test's fresh start.
        lock = LockApp.getInstance();
    }

    @Test
    public void aPasswordTypedTwiceIsSavedAndThenRequiredEvenAfterAnUnlock() {
        // The overlay is placed in this content view, so the test looks for the title and keypad
        // there.
        ViewGroup content = Robolectric.buildActivity(AppCompatActivity.class).setup().get().findViewById(android.R.id.content);
        LockApp.setContentView(content);
        // One-element arrays let the lambdas record a call, since a lambda can only capture
        // effectively final locals.
        boolean[] configured = {false};
        lock.setOnPasswordConfiguredListener(() -> configured[0] = true);

        lock.createOrChangeNewPass();
        assertEquals("Enter a new password", title(content));
        type(content, "1234");
        assertEquals("Repeat the new password", title(content));
        // A second entry that differs sends the flow back to the first step, and the lock stays
        // inactive.
        type(content, "4321");
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter a new password", title(content));
        assertFalse(lock.isActivateLockApp());
        type(content, "1234");
        type(content, "1234");
        assertEquals("Password saved", ShadowToast.getTextOfLatestToast());
        assertTrue(configured[0]);
        assertTrue(lock.isActivateLockApp());
        // Once the password is saved, the overlay's root view is removed from the content view.
        assertNull(content.findViewById(R.id.lock_root_view));

        Boolean[] entered = {null};
        lock.setOnPasswordEnteredListener(valid -> entered[0] = valid);
        lock.lockApp();
        lock.requiredPassword();
        assertEquals("Enter your password", title(content));
        // The back key is refused while the password screen is up, and allowed again once the
        // right password is typed.
        assertFalse(lock.canOnBackPressed());
        type(content, "9999");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the entered-listener uncalled, so the value stays null rather
        // than false.
        assertNull(entered[0]);
        assertFalse(lock.isAppUnlockWithPassword());
        type(content, "1234");
        assertTrue(entered[0]);
        assertTrue(lock.isAppUnlockWithPassword());
        assertNull(content.findViewById(R.id.lock_root_view));
        assertTrue(lock.canOnBackPressed());
        // An unlock done after a password unlock still reports the app as unlocked with a
        // password, and the lock stays active.
        lock.lockApp();
        lock.unlockApp();
        assertTrue(lock.isAppUnlockWithPassword());
        assertTrue(lock.isActivateLockApp());
    }

    @Test
    public void settingsRowsChangeThePasswordSetTheTimeToLockAndDisableTheLock() {
        Activity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        boolean[] disabled = {false};
        lock.setOnDisabledLockAppListener(() -> disabled[0] = true);
        lock.configurateActuallyPassword(caller);
        // The settings screen is built from the very intent the caller started, so it receives
        // whatever extras configurateActuallyPassword put in.
        ConfiguratePasswordActivity screen = Robolectric.buildActivity(ConfiguratePasswordActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ViewGroup content = screen.findViewById(R.id.activity_configurate_pass);

        clickRow(screen, 1);
        assertEquals("Enter a new password", title(content));
        // Back closes only the overlay; the settings screen itself keeps running.
        screen.onBackPressed();
        assertNull(content.findViewById(R.id.lock_root_view));
        assertFalse(screen.isFinishing());
        clickRow(screen, 1);
        type(content, "5678");
        type(content, "5678");
        assertEquals("5678", new LockPreferences(app).password);
        assertTrue(lock.isActivateLockApp());

        // Row 2 opens the time-to-lock dialog. It has six options, the first checked by default,
        // and picking "5 minutes" stores "5" and closes the dialog.
        clickRow(screen, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RadioGroup times = dialog.findViewById(R.id.radio_group);
        assertEquals(6, times.getChildCount());
        assertTrue(((RadioButton) times.getChildAt(0)).isChecked());
        assertEquals("5 minutes", ((RadioButton) times.getChildAt(2)).getText().toString());
        times.getChildAt(2).performClick();
        assertEquals("5", LockApp.getTimeToLockApp());
        assertEquals("Time to lock changed", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Row 0 turns the lock off, calls the disabled-listener and finishes the settings screen.
        clickRow(screen, 0);
        assertEquals("App lock disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isActivateLockApp());
        assertTrue(disabled[0]);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anActivityStartedAfterEveryActivityStoppedTellsTheReopenListenerButARotationDoesNot() {
        Activity[] reopened = {null};
        lock.setOnAppReopenedListener(activity -> reopened[0] = activity);
        // recreate() destroys and rebuilds the activity as a rotation does; it must not count as a
        // reopen.
        ActivityController<AppCompatActivity> first = Robolectric.buildActivity(AppCompatActivity.class).setup();
        first.recreate();
        assertNull(reopened[0]);
        ActivityController<AppCompatActivity> second = Robolectric.buildActivity(AppCompatActivity.class).setup();

        // With two activities started, stopping only one is not an exit. The app counts as killed
        // only once every started activity has stopped, and an exit time is then recorded.
        first.pause().stop();
        assertFalse(LockApp.isAppKilled(app));
        second.pause().stop();
        assertTrue(LockApp.isAppKilled(app));
        assertNotNull(lock.getTimeOfExitApp());
        assertNull(reopened[0]);
        // Bringing the second activity back after that full stop hands exactly that activity to
        // the reopen listener.
        second.restart().resume();
        assertSame(second.get(), reopened[0]);
        assertFalse(LockApp.isAppKilled(app));
    }

    /** Taps the digits on the overlay's keypad; the keypad tells the locker after each tap. */
    private static void type(ViewGroup content, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit character into its index, so '5' clicks numlock_b5. Any
            // non-digit character gives an index outside 0..9 and throws.
            content.findViewById(DIGITS[c - '0']).performClick();
            // Draining the main looper after each tap lets the locker act on that digit before the
            // next one arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String title(ViewGroup content) {
        return ((TextView) content.findViewById(R.id.titleLock)).getText().toString();
    }

    private static void clickRow(ConfiguratePasswordActivity screen, int position) {
        // Idling first lets the recycler lay out its rows. getChildAt counts laid-out children, so
        // it matches the adapter position only while the list is not scrolled.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target is allowed because the field is static.
        field.set(null, value);
    }
}
