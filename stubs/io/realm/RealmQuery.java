// Stand-in for the Realm database library (not served here: its real library needs Android
// native code). A query over one class's stored objects: every condition must hold; field values
// are read by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Filters a copy of one class's rows by reflection, keeping a row only if every added condition
 * holds; unlike Realm, findAll returns a fixed list that does not update when the store changes.
 */
public class RealmQuery<E> {
    private interface Condition {
        boolean holds(Object row);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        Field field = Realm.field(clazz, fieldName);
        conditions.add(row -> {
            Object v = Realm.read(field, row);
            if (!(v instanceof String)) {
                return false;
            }
            if (casing == Case.INSENSITIVE) {
                return ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return ((String) v).contains(value);
        });
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (Object row : realm.rows(clazz)) {
            boolean all = true;
            for (Condition c : conditions) {
                if (!c.holds(row)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                found.add(clazz.cast(row));
            }
        }
        return new RealmResults<>(found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    private RealmQuery<E> equal(String fieldName, Object value) {
        Field field = Realm.field(clazz, fieldName);
        conditions.add(row -> Objects.equals(Realm.read(field, row), value));
        return this;
    }
}
