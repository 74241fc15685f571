// Small in-memory stand-in for Realm's API (Realm's native library cannot run on a desktop JVM),
// with only the members this app calls.
package io.realm;

import java.util.HashMap;
import java.util.Map;

/** The classes of a schema, by name. */
public final class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema() {
    }

    public RealmObjectSchema get(String className) {
        return classes.computeIfAbsent(className, name -> new RealmObjectSchema());
    }

    public RealmObjectSchema create(String className) {
        return get(className);
    }
}
