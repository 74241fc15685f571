// Small in-memory stand-in for Realm's API (Realm's native library cannot run on a desktop JVM),
// with only the members this app calls.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.List;

/** A read-only snapshot of the stored objects a query matched. */
public final class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<E> items;

    RealmResults(RealmStore store, Class<E> clazz, List<E> items) {
        this.store = store;
        this.clazz = clazz;
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Deletes these objects from the realm and empties this list. Returns whether any was deleted. */
    public boolean deleteAllFromRealm() {
        boolean deleted = store.remove(items);
        items.clear();
        return deleted;
    }

    /**
     * The largest value of a numeric field, as a Long for integer fields and a Double otherwise,
     * or null when there is no value.
     */
    public Number max(String fieldName) {
        Field field = RealmStore.field(clazz, fieldName);
        Class<?> type = field.getType();
        boolean integral = RealmQuery.isIntegral(type);
        if (!integral && type != float.class && type != Float.class
                && type != double.class && type != Double.class) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a number.");
        }
        Number max = null;
        for (E item : items) {
            Number value = (Number) RealmStore.read(field, item);
            if (value == null) {
                continue;
            }
            if (integral) {
                if (max == null || value.longValue() > max.longValue()) {
                    max = value.longValue();
                }
            } else if (max == null || value.doubleValue() > max.doubleValue()) {
                max = value.doubleValue();
            }
        }
        return max;
    }
}
