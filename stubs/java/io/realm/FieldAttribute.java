// Small in-memory stand-in for Realm's API (Realm's native library cannot run on a desktop JVM),
// with only the members this app calls.
package io.realm;

/** Extra properties of a field added by a migration. */
public enum FieldAttribute {
    PRIMARY_KEY
}
