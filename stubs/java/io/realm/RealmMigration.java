// Small in-memory stand-in for Realm's API (Realm's native library cannot run on a desktop JVM),
// with only the members this app calls.
package io.realm;

/** Upgrades an older schema. The in-memory store starts empty, so it never calls this. */
public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
