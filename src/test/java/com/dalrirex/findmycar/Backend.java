package com.dalrirex.findmycar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.dalrirex.findmycar.Util.Consts;
import com.dalrirex.findmycar.loginManager.LoginActivity;
import com.dalrirex.findmycar.objects.ObjectUser;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.AppHost;
import backend.BackOffice;
import backend.BackendServer;
import io.realm.Realm;

/**
 * A test's backend replacement, with the app pointed at it, and waiting for the app's requests.
 */
public class Backend extends ExternalResource {
    public BackendServer server;
    public BackOffice data;

    @Override
    protected void before() {
        server = BackendServer.start(Consts.ACCESS_TOKEN_PUBLIC);
        data = server.backOffice();
        AppHost.pointAppAt(server);
        Consts.ACCESS_TOKEN_USER = null;
        LoginActivity.beforeActivity = null;
        // JobIntentService keeps its enqueuer, with the first test's JobScheduler, in a static map
        // that outlives a test's application: forget it, as a new process would
        try {
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper, where the requests answer, with the app's clock going on as the time
     * passes, until the condition holds (at most 10 s).
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Stores the server's user on the phone as the logged-in user, as a login does.
     */
    public static ObjectUser storeLoggedUser(BackOffice.User user) {
        ObjectUser objectUser = new ObjectUser();
        objectUser.setIduser(user.id);
        objectUser.setUserName(user.userName);
        objectUser.setEmail(user.email);
        objectUser.setPass(user.passW);
        objectUser.setUserLogged(true);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.insertOrUpdate(objectUser);
        realm.commitTransaction();
        return objectUser;
    }
}
