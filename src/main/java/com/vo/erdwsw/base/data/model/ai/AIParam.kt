/*
 * Gson-mapped voice settings whose JSON keys all carry a source_ prefix; the rate is kept as a
 * string.
 */
package com.vo.erdwsw.base.data.model.ai

import com.google.gson.annotations.SerializedName

data class AIParam(
    @SerializedName("source_voice")
    val voice: String,
    @SerializedName("source_lang")
    val lang: String,
    @SerializedName("source_gender")
    val gender: String,
    @SerializedName("source_ex_rate")
    val rate: String) {

}
