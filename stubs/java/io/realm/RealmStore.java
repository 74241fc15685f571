// Small in-memory stand-in for Realm's API (Realm's native library cannot run on a desktop JVM),
// with only the members this app calls.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The data of one realm file: a list of stored objects per exact class. The stored instances are
 * the managed objects handed out by queries. Stores live in a static map keyed by file path, so
 * every Realm of the same configuration sees the same data.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    private RealmStore() {
    }

    static RealmStore forPath(String path) {
        synchronized (STORES) {
            RealmStore store = STORES.get(path);
            if (store == null) {
                store = new RealmStore();
                STORES.put(path, store);
            }
            return store;
        }
    }

    /** The stored instances of exactly this class, in insertion order, as a new list. */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> snapshot(Class<E> clazz) {
        List<E> copy = new ArrayList<>();
        List<RealmObject> table = tables.get(clazz);
        if (table != null) {
            for (RealmObject object : table) {
                copy.add((E) object);
            }
        }
        return copy;
    }

    /**
     * Stores a deep copy of each object and returns the managed instances. An object with the
     * primary key of a stored one updates that stored instance in place; an object that is
     * already managed by this store is returned as it is.
     */
    synchronized List<RealmObject> upsert(Iterable<? extends RealmObject> objects) {
        Map<Object, Object> copies = new IdentityHashMap<>();
        List<RealmObject> managed = new ArrayList<>();
        for (RealmObject object : objects) {
            if (object == null) {
                throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            }
            managed.add(manage(object, copies));
        }
        return managed;
    }

    /** Detached deep copies of objects managed by this store. */
    @SuppressWarnings("unchecked")
    synchronized <E extends RealmObject> List<E> detach(Iterable<E> objects) {
        Map<Object, Object> copies = new IdentityHashMap<>();
        List<E> detached = new ArrayList<>();
        for (E object : objects) {
            if (object == null || object.store != this) {
                throw new IllegalArgumentException("Only objects managed by this Realm can be copied from it.");
            }
            detached.add((E) copy(object, copies, false));
        }
        return detached;
    }

    /** Removes these stored instances (by identity). Returns whether any was removed. */
    synchronized boolean remove(Iterable<? extends RealmObject> objects) {
        boolean removed = false;
        for (RealmObject object : objects) {
            if (object != null && object.store == this) {
                List<RealmObject> table = tables.get(object.getClass());
                for (int i = 0; i < table.size(); i++) {
                    if (table.get(i) == object) {
                        table.remove(i);
                        break;
                    }
                }
                object.store = null;
                removed = true;
            }
        }
        return removed;
    }

    private RealmObject manage(RealmObject source, Map<Object, Object> copies) {
        if (source.store == this) {
            return source;
        }
        Object done = copies.get(source);
        if (done != null) {
            return (RealmObject) done;
        }
        Class<?> clazz = source.getClass();
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        RealmObject target = null;
        Field key = primaryKey(clazz);
        if (key != null) {
            Object id = read(key, source);
            for (RealmObject stored : table) {
                if (Objects.equals(id, read(key, stored))) {
                    target = stored;
                    break;
                }
            }
        }
        if (target == null) {
            target = newInstance(clazz);
            target.store = this;
            table.add(target);
        }
        copies.put(source, target);
        copyFields(source, target, copies, true);
        return target;
    }

    private RealmObject copy(RealmObject source, Map<Object, Object> copies, boolean managed) {
        if (managed) {
            return manage(source, copies);
        }
        Object done = copies.get(source);
        if (done != null) {
            return (RealmObject) done;
        }
        RealmObject target = newInstance(source.getClass());
        copies.put(source, target);
        copyFields(source, target, copies, false);
        return target;
    }

    private void copyFields(RealmObject source, RealmObject target, Map<Object, Object> copies, boolean managed) {
        for (Field field : fields(source.getClass())) {
            Object value = read(field, source);
            if (value instanceof RealmObject) {
                value = copy((RealmObject) value, copies, managed);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (RealmList<?>) value) {
                    list.add(element instanceof RealmObject ? copy((RealmObject) element, copies, managed) : element);
                }
                value = list;
            }
            try {
                field.set(target, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot write field " + field.getName(), e);
            }
        }
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(clazz.getName() + " needs a no-argument constructor", e);
        }
    }

    /** The non-static fields of the class and its superclasses below RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** The field with this name, or IllegalArgumentException when the class has none. */
    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read field " + field.getName(), e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }
}
