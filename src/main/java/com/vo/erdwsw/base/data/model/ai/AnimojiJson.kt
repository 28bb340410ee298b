package com.vo.erdwsw.base.data.model.ai

import com.google.gson.annotations.SerializedName

/**
 * MARK: AnimojiJson类
 *
 * @description 表情 JSON 模型
 */
data class AnimojiJson(

    @SerializedName("b_multiple_faces")
    val multiFace: Boolean,
    @SerializedName("lens_type")
    val lensType: Int,

    val type: Int,
    var param: List<ParamType>,
    @SerializedName("ai_source")
    val aiSource: AIParam,
    @SerializedName("action_name")
    val actionName: String,
    @SerializedName("b_has_beauty")
    val hasBeauty: Boolean,

    val eyelightingLevel: Float,
    val blurLevel: Float,
    val beautyToothLevel: Float,
    val enlargingLevel: Float,
    val noseLevel: Float,
    val mouthLevel: Float,
    val foreheadLevel: Float,
    val filter_level: Float,
    val redLevel: Float,
    val thinningLevel: Float,
    var filter_name: String?,
    val jewLevel: Float,
    val whiteLevel: Float,
    val faceShape: Float
)
