/*
 * Realm-stored record of one live photo resource, with its id, name, version, lock type, order,
 * download and local paths.
 */
package com.vo.erdwsw.base.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LivePhotoRealm : RealmObject() {

    /**
     * Realm keeps one stored record per res_id.
     */
    @PrimaryKey
    var res_id: String? = ""
    var res_name: String? = ""
    var res_version: String? = ""
    var lock_type: Int? = 0
    var last_sup_app_version: String? = ""
    var order: Int? = 0
    var download_url: String? = ""
    var local_url: String? = ""
    var icon: String? = ""
    var zipfolder: String? = ""
}
