/*
 * Realm-stored record keyed by res_id that holds the same fields as Item's JSON, plus local_url
 * and zipfolder. The class is open so that Realm can generate a subclass of it.
 */
package com.vo.erdwsw.base.data.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class AvatarRealm : RealmObject() {
    @PrimaryKey
    var res_id: String? = null
    var res_name: String? = null
    var res_version: String? = null
    var lock_type: Int? = null
    var last_sup_app_version: String? = null
    var order: Int? = null
    var download_url:String? = null
    var local_url:String? = null
    var icon:String? = null
    var zipfolder:String? = null

    /**
     * Replaces each null default with "" or 0, so a new instance has no null fields even though
     * the types allow them.
     */
    init {
        res_id = ""
        res_name = ""
        res_version = ""
        lock_type = 0
        last_sup_app_version = ""
        order = 0
        download_url = ""
        local_url = ""
        icon = ""
        zipfolder = ""
    }
}
