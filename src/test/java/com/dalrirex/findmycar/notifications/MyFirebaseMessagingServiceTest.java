/*
 * Tests the push-message service with a shadowed job scheduler that records each enqueued work
 * intent in a static list, cleared before every test. A new token is checked in the preferences,
 * then in the pending registration job, then by running that job by hand on the recorded work,
 * which must add the token to the user's device ids. Data messages are built the way FCM delivers
 * them. A push with the default action must post a notification whose content intent opens the
 * home screen; another action or none posts nothing, and an image path that is not a web address
 * still leaves the text notification.
 */
package com.dalrirex.findmycar.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.dalrirex.findmycar.Backend;
import com.dalrirex.findmycar.BuildConfig;
import com.dalrirex.findmycar.MainActivity;
import com.dalrirex.findmycar.R;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import backend.BackOffice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyFirebaseMessagingServiceTest.ShadowJobQueue.class)
public class MyFirebaseMessagingServiceTest {

    /** Robolectric's JobScheduler, keeping the work enqueued with a job (which it drops) for the test to run. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class ShadowJobQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so the test reaches it without the shadow instance. createService clears it so
         * that work left from an earlier test is not run.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // The intent is recorded before the superclass call, which, by the class comment,
            // drops the work.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    @Rule
    public Backend backend = new Backend();

    private final Application app = ApplicationProvider.getApplicationContext();
    private MyFirebaseMessagingService service;

    @Before
    public void createService() {
        ShadowJobQueue.work.clear();
        // create() runs the service's onCreate, so handleIntent can be called directly.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** A data message as FCM hands it to the service. */
    private static Intent push(String action) {
        // The from extra names a topic, and the action extra chooses what the service does. Title
        // and message become the notification's text.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "/topics/global")
                .putExtra("action", action).putExtra("title", "Parking ends soon")
                .putExtra("message", "Your ticket ends in ten minutes");
    }

    private List<Notification> shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * What FCM does with a new token before it calls onNewToken: saves it in its store (a static
     * one, which outlives a test's application), where getToken reads it with the app's versionCode.
     */
    private void fcmKeeps(String token) throws Exception {
        // The store and its save method are private, so both are reached by reflection. The sender
        // id comes from the app's resources and the version code is passed as a string, which the
        // method comment says getToken reads the token with.
        Method getStore = FirebaseMessaging.class.getDeclaredMethod("getStore", Context.class);
        getStore.setAccessible(true);
        Object store = getStore.invoke(null, app);
        Method saveToken = store.getClass().getDeclaredMethod("saveToken", String.class, String.class, String.class, String.class);
        saveToken.setAccessible(true);
        saveToken.invoke(store, "", app.getString(R.string.gcm_defaultSenderId), token, "" + BuildConfig.VERSION_CODE);
    }

    @Test
    public void newTokenOfAStoredUserIsRegisteredOnTheServer() throws Exception {
        BackOffice.User user = backend.data.addUser("ana", "ana@example.com", "secret");
        Backend.storeLoggedUser(user);
        fcmKeeps("token-1");

        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));

        // The token is expected in the default preferences under this key.
        assertEquals("token-1", PreferenceManager.getDefaultSharedPreferences(app).getString("KDKLCASDFLNXSJDFSDYHFSDF", null));
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(RegistrationIntentService.JOB_ID);
        assertEquals(RegistrationIntentService.class.getName(), job.getService().getClassName());
        // the system runs the job
        RegistrationIntentService registration = Robolectric.buildService(RegistrationIntentService.class).create().get();
        // Runs the registration by hand on the first recorded work intent. This needs the
        // new-token handling above to have enqueued it.
        registration.onHandleWork(ShadowJobQueue.work.get(0));
        Backend.waitUntil(() -> user.deviceIds.contains("token-1"));
    }

    @Test
    public void defaultPushShowsANotificationThatOpensTheHomeScreen() throws Exception {
        service.handleIntent(push("default"));

        assertEquals(1, shown().size());
        Notification notification = shown().get(0);
        assertEquals("Parking ends soon", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("findmycar_channel_00", notification.getChannelId());
        // Sending the pending intent starts the activity it wraps, which the application shadow
        // then reports.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void pushWithAnotherActionOrNoneShowsNothing() {
        service.handleIntent(push("offer"));
        // A null action is put as a null extra, which must post nothing either.
        service.handleIntent(push(null));

        assertTrue(shown().isEmpty());
    }

    @Test
    public void imageThatIsNoWebAddressLeavesTheTextNotification() {
        // The notification is read back below under the id 7 passed here.
        new NotificationUtils(app).showNotificationMessage(7, "Parking ends soon", "Your ticket ends in ten minutes",
                "2024-05-02 10:00:00", new Intent(app, MainActivity.class), "/images/ticket.png", true);

        assertEquals("Parking ends soon", shadowOf(app.getSystemService(NotificationManager.class)).getNotification(7)
                .extras.getString(Notification.EXTRA_TITLE));
    }
}
