/*
 * Gson maps the snake_case JSON keys to these camelCase properties. Gson does not enforce Kotlin's
 * non-null types, so if a key is missing, its property can be null or zero at runtime.
 */
package com.vo.erdwsw.base.data.model

import com.google.gson.annotations.SerializedName

data class Item(
    @SerializedName("download_url")
    val downloadUrl: String,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("last_sup_app_version")
    val lastSupAppVersion: String,
    @SerializedName("lock_type")
    val lockType: Int,
    @SerializedName("order")
    val order: Int,
    @SerializedName("res_id")
    val resId: String,
    @SerializedName("res_name")
    val resName: String,
    @SerializedName("res_version")
    val resVersion: String
)
