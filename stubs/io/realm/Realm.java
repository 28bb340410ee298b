// Stand-in for the Realm database library (not served here: its real library needs Android
// native code). Stores live in memory for the process: per store name, one map per model class,
// keyed by the value of the class's @PrimaryKey field and kept in insertion order. Objects are
// stored by reference; field values are read by reflection. Realm.init empties every store, so
// each app start begins with no rows.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Object LOCK = new Object();
    private static final Map<String, Map<Class<?>, Map<Object, Object>>> STORES = new HashMap<>();
    private static final Map<String, Long> VERSIONS = new HashMap<>();

    private final String name;
    private boolean closed;

    private Realm(String name) {
        this.name = name;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        synchronized (LOCK) {
            STORES.clear();
            VERSIONS.clear();
        }
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (LOCK) {
            Long stored = VERSIONS.get(configuration.name);
            RealmMigration migration = configuration.migration;
            // A configured version below the stored one is ignored, and a higher one without a
            // migration is simply taken; Realm throws in both cases.
            if (stored != null && stored < configuration.schemaVersion && migration != null) {
                migration.migrate(new DynamicRealm(), stored, configuration.schemaVersion);
            }
            if (stored == null || stored < configuration.schemaVersion) {
                VERSIONS.put(configuration.name, configuration.schemaVersion);
            }
            if (!STORES.containsKey(configuration.name)) {
                STORES.put(configuration.name, new HashMap<>());
            }
        }
        return new Realm(configuration.name);
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        synchronized (LOCK) {
            // Unlike Realm, a throwing transaction is not rolled back, so its earlier writes stay.
            transaction.execute(this);
        }
    }

    public <E> E copyToRealmOrUpdate(E object) {
        checkOpen();
        Field key = null;
        for (Class<?> c = object.getClass(); c != null && key == null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    key = f;
                    break;
                }
            }
        }
        if (key == null) {
            throw new IllegalArgumentException(
                    "A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        synchronized (LOCK) {
            table(object.getClass()).put(read(key, object), object);
        }
        return object;
    }

    /** The rows of one class as they are now, in insertion order. */
    List<Object> rows(Class<?> clazz) {
        synchronized (LOCK) {
            return new ArrayList<>(table(clazz).values());
        }
    }

    private Map<Object, Object> table(Class<?> clazz) {
        Map<Class<?>, Map<Object, Object>> store = STORES.get(name);
        if (store == null) {
            store = new HashMap<>();
            STORES.put(name, store);
        }
        Map<Object, Object> table = store.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            store.put(clazz, table);
        }
        return table;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException(
                    "This Realm instance has already been closed, making it unusable.");
        }
    }

    static Field field(Class<?> clazz, String fieldName) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(
                "Invalid query: field '" + fieldName + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Object read(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
