/*
 * Supplies the migration object that the Realm configuration runs whenever a stored database's
 * schema version is older than the version it is opened with.
 */
package com.vo.erdwsw.base.utils

import io.realm.DynamicRealm
import io.realm.RealmMigration

class Migration private constructor() : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // No schema changes are applied for any version yet
        when {
            oldVersion < 0 -> {
            }
            oldVersion == 0L -> {
            }
        }
    }

    companion object {

        var instance = Migration()
            private set
    }
}
