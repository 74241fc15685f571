// Small in-memory stand-in for Realm's API (Realm's native library cannot run on a desktop JVM),
// with only the members this app calls.
package io.realm;

import java.util.LinkedHashSet;
import java.util.Set;

/** The field names of one schema class and its primary key. */
public final class RealmObjectSchema {

    private final String className;
    private final Set<String> fieldNames = new LinkedHashSet<>();
    private String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        add(fieldName, fieldType);
        for (FieldAttribute attribute : attributes) {
            if (attribute == FieldAttribute.PRIMARY_KEY) {
                primaryKey = fieldName;
            }
        }
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (!fieldNames.remove(fieldName)) {
            throw new IllegalStateException(className + " has no field " + fieldName);
        }
        if (fieldName.equals(primaryKey)) {
            primaryKey = null;
        }
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, Class<?> primitiveType) {
        return add(fieldName, primitiveType);
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        return add(fieldName, objectSchema);
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return add(fieldName, objectSchema);
    }

    private RealmObjectSchema add(String fieldName, Object type) {
        if (type == null) {
            throw new IllegalArgumentException("A type is required for field " + fieldName);
        }
        if (!fieldNames.add(fieldName)) {
            throw new IllegalArgumentException(className + " already has a field " + fieldName);
        }
        return this;
    }
}
