/*
 * Returns a Realm for voices.realm at schema version 1 with Migration attached; each caller must
 * close the instance it receives.
 */
package com.vo.erdwsw.base.utils

import io.realm.Realm
import io.realm.RealmConfiguration

class RealmUtil {

    companion object {
        fun instant(): Realm {
            return Realm.getInstance(RealmConfiguration.Builder()
                .name("voices.realm")
                .schemaVersion(1)
                .migration(Migration.instance)
                .build())
        }
    }
}
