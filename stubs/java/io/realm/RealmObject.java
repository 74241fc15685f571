// Small in-memory stand-in for Realm's API (Realm's native library cannot run on a desktop JVM),
// with only the members this app calls.
package io.realm;

import java.util.Collections;

/**
 * Base class of the stored models. An instance is managed while it sits in a store; queries hand
 * out those stored instances, so setters on them change the stored data.
 */
public abstract class RealmObject {

    /** The store holding this instance, or null while unmanaged. */
    transient RealmStore store;

    /** Removes this managed object from its realm. */
    public final void deleteFromRealm() {
        RealmStore owner = store;
        if (owner == null || !owner.remove(Collections.singletonList(this))) {
            throw new IllegalStateException("Only managed objects can be deleted from Realm.");
        }
    }
}
