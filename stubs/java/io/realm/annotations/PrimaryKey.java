// Small in-memory stand-in for Realm's API (Realm's native library cannot run on a desktop JVM),
// with only the members this app calls.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the field that identifies a stored object: insertOrUpdate replaces the object with an equal key. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
