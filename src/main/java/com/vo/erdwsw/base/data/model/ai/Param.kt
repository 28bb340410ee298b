package com.vo.erdwsw.base.data.model.ai

import com.google.gson.annotations.SerializedName

/**
 * MARK: Param类
 *
 * @description 参数
 */
data class Param(
    @SerializedName("param_name")
    val name: String,
    @SerializedName("param_id")
    val id: Int,
    @SerializedName("param_value")
    val value: Float
)
