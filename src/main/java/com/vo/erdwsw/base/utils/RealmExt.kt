package com.vo.erdwsw.base.utils

import io.realm.Case
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.RealmResults

/**
 * Writes obj as a row, replacing the row with the same primary key if there is one.
 */
fun <T : RealmObject> Realm.createOrUpdate(obj: T) {
    // Runs synchronously on the calling thread. copyToRealmOrUpdate needs the class to have a
    // primary key.
    executeTransaction { r ->
        r.copyToRealmOrUpdate(obj)
    }
}

/**
 * The first row whose fields equal every value of condition (field name to value), or null.
 */
fun <T : RealmObject> Realm.show(clazz: Class<T>, condition: Map<*, *>): T? {
    // An empty condition matches every row, so the first row of the class is returned.
    return where(clazz).equalToAll(condition).findFirst()
}

/**
 * Every row whose fields equal every value of condition.
 */
fun <T : RealmObject> Realm.query(clazz: Class<T>, condition: Map<*, *>): List<T> {
    return where(clazz).equalToAll(condition).findAll()
}

/**
 * The rows whose fields contain every value of condition as text, ignoring case, e.g. "ob"
 * matches the res_name "facemoji_Obama_Animoji".
 */
fun <T : RealmObject> Realm.querys(clazz: Class<T>, condition: Map<*, *>): RealmResults<T> {
    val query = where(clazz)
    for ((field, value) in condition) {
        // Each pair narrows the result further; keys and values are matched as their text.
        query.contains(field.toString(), value.toString(), Case.INSENSITIVE)
    }
    return query.findAll()
}

/**
 * Every row of the class.
 */
fun <T : RealmObject> Realm.findAll(clazz: Class<T>): RealmResults<T> {
    return where(clazz).findAll()
}

private fun <T : RealmObject> RealmQuery<T>.equalToAll(condition: Map<*, *>): RealmQuery<T> {
    for ((field, value) in condition) {
        val name = field.toString()
        when (value) {
            // A null value matches rows whose field is null, typed as String.
            null -> equalTo(name, null as String?)
            is Int -> equalTo(name, value)
            is Boolean -> equalTo(name, value)
            else -> equalTo(name, value.toString())
        }
    }
    return this
}
