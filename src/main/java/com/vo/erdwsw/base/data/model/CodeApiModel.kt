/*
 * Gson-mapped response made of an integer code and a string data payload.
 */
package com.vo.erdwsw.base.data.model

import com.google.gson.annotations.SerializedName

data class CodeApiModel(
    @SerializedName("code")
    val code: Int,
    @SerializedName("data")
    val data: String
)
