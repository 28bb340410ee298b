/*
 * Gson-mapped category from a JSON response, with display name, id, normal and pressed icons, an
 * order and its list of Item entries.
 */
package com.vo.erdwsw.base.data.model

import com.google.gson.annotations.SerializedName

data class ZipApiModel(
    @SerializedName("c_display_name")
    val cDisplayName: String,
    @SerializedName("c_id")
    val cId: String,
    @SerializedName("c_name")
    val cName: String,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("icon_pressed")
    val iconPressed: String,
    @SerializedName("items")
    val items: List<Item>,
    @SerializedName("order")
    val order: Int
)
