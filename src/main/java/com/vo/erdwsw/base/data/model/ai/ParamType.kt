package com.vo.erdwsw.base.data.model.ai

import com.google.gson.annotations.SerializedName

/**
 * MARK: ParamType类
 */
data class ParamType(

    @SerializedName("type_name")
    val name: String,
    @SerializedName("type_id")
    val id: Int,
    @SerializedName("type_scale_value")
    val scale: Float,
    @SerializedName("type_param")
    val params: List<Param>
)
