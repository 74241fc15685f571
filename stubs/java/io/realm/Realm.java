// Small in-memory stand-in for Realm's API (Realm's native library cannot run on a desktop JVM),
// with only the members this app calls.
package io.realm;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A handle on the in-memory store of one configuration. Instances of the same configuration share
 * the same data. Transactions and close() are only markers: writes are applied at once and there
 * is no rollback.
 */
public final class Realm {

    private static String filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;

    private Realm(RealmConfiguration configuration) {
        this.store = RealmStore.forPath(configuration.getPath());
    }

    /** Realm files go to this context's files directory. Also resets the default configuration. */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        filesDir = context.getFilesDir().getAbsolutePath();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized String getFilesDir() {
        if (filesDir == null) {
            throw new IllegalStateException("Call Realm.init(Context) first.");
        }
        return filesDir;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.init(Context) first.");
        }
        return new Realm(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(configuration);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        // Marker only: writes are applied immediately.
    }

    public void commitTransaction() {
        // Marker only: writes are applied immediately.
    }

    /** Stores a deep copy (or updates the stored object with the same primary key). */
    public void insertOrUpdate(RealmObject object) {
        store.upsert(Collections.singletonList(object));
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        store.upsert(objects);
    }

    /** A detached deep copy of a managed object. */
    public <E extends RealmObject> E copyFromRealm(E object) {
        return store.detach(Collections.singletonList(object)).get(0);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        return store.detach(objects);
    }

    public void close() {
        // Marker only: the data stays in memory for other instances of the same configuration.
    }
}
