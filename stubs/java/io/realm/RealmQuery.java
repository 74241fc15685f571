// Small in-memory stand-in for Realm's API (Realm's native library cannot run on a desktop JVM),
// with only the members this app calls.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Equality conditions on fields of one class, combined with AND. */
public final class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addCondition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addCondition(fieldName, value);
    }

    /** The first matching stored object, or null. */
    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        // Unlike Realm, whose findAll results stay live and follow later writes, this returns a
        // fixed list of the objects that matched at the time of the call.
        return new RealmResults<>(store, clazz, find());
    }

    private RealmQuery<E> addCondition(String fieldName, Object value) {
        // Only a plain field name is looked up here, so a dotted path through a linked object
        // fails as an unknown field, unlike Realm, which follows links.
        Field field = RealmStore.field(clazz, fieldName);
        Class<?> type = field.getType();
        boolean fits;
        if (value == null) {
            fits = !type.isPrimitive();
        } else if (value instanceof String) {
            fits = type == String.class;
        } else if (value instanceof Boolean) {
            fits = type == boolean.class || type == Boolean.class;
        } else {
            fits = isIntegral(type);
        }
        if (!fits) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of type " + type.getSimpleName()
                    + " cannot be compared with " + value);
        }
        fields.add(field);
        values.add(value);
        return this;
    }

    private List<E> find() {
        List<E> found = new ArrayList<>();
        for (E object : store.snapshot(clazz)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        return found;
    }

    private boolean matches(E object) {
        for (int i = 0; i < fields.size(); i++) {
            Object actual = RealmStore.read(fields.get(i), object);
            Object wanted = values.get(i);
            if (wanted instanceof Number) {
                // Integer fields compare by value, whatever their width (as Realm stores them as long).
                if (actual == null || ((Number) actual).longValue() != ((Number) wanted).longValue()) {
                    return false;
                }
            } else if (!Objects.equals(actual, wanted)) {
                return false;
            }
        }
        return true;
    }

    static boolean isIntegral(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class;
    }
}
