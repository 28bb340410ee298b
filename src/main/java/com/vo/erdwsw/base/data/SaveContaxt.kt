/*
 * Gathers string constants in one object so that all callers share the same values. Because each
 * one is a const val, the compiler inlines it wherever it is used, so changing a value means
 * recompiling every module that uses it.
 */
package com.vo.erdwsw.base.data

object SaveContaxt{
    const val HAS_NEW_TIP = "has_new_tip"
    const val OPEN_ACCEAA_PAGE_MIC_OPEN = "open_mic_setting"
    const val OPEN_ACCEAA_PAGE_CAMERA_OPEN = "open_camera_setting"
    const val OPEN_ACCEAA_PAGE_PHOTO_OPEN = "open_photo_setting"
    const val ADS_VIP = "ads_vip"
    const val HOME_OPEN_SUB_STATE = "home_open_sub_state"
    const val SPLAH_OPEN_STATE = "splash_open_state"
    const val IS_WESTUS2_CAN_USE = "SPEECH_IS_WEST_CAN_USE"
    const val HAS_WATERMARK = "has_watermark"

    const val QV_USERID = "qv_UserID"
    const val NET_YANCHI = "net_yanchi"
    const val IS_SUB = "is_sub_vc"
}
