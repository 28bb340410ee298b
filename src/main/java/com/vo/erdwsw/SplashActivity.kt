/*
 * Shows a looping splash video, makes sure a lasting user id and some stored flags exist, and then
 * a timer callback sends the user to one of four screens. The flags pass between screens as string
 * values under SaveUtils keys. "splash_open_state" picks the guided branch, which then checks
 * runtime permissions. The other branch reads "ads_vip", which VoiceApplication's attribution
 * listener writes. At the same time a Qonversion entitlement check runs, and it can write
 * "is_sub_vc".
 */
package com.vo.erdwsw

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.widget.VideoView
import androidx.core.content.ContextCompat
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.qonversion.android.sdk.dto.QProductRenewState
import com.vo.erdwsw.base.activity.BaseActivity
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.utils.LOGUtil
import com.vo.erdwsw.base.utils.PageJumpUtil
import com.vo.erdwsw.base.utils.RxTimerUtil
import java.util.UUID

class SplashActivity : BaseActivity(){
    private var perms_camera = Manifest.permission.CAMERA;
    private var perms_audio = Manifest.permission.RECORD_AUDIO;
    private var perms_storage = arrayOf<String>(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // A random UUID is made and saved only when none is stored, so each later launch passes
        // the same id to Qonversion.setUserID, ahead of checkPermissions below.
        var uid = SaveUtils.getData(this, "qv_UserID")
        if(uid.isNullOrEmpty()){
            uid = UUID.randomUUID().toString()
            SaveUtils.saveData(this, "qv_UserID", uid)
        }
        Qonversion.setUserID("${uid}")

        var splash_open_state = SaveUtils.getData(this, "splash_open_state")
        // Any value other than "true", including the empty string of a first launch, clears
        // "home_open_sub_state" to an empty string; "true" sets it to "false".
        if (splash_open_state != "true") {
            //没有跳转到开屏引导页
            SaveUtils.saveData(this,"home_open_sub_state","")
        }else{
            //有跳转到开屏引导页
            SaveUtils.saveData(this,"home_open_sub_state","false")
        }

        var has_water_mark = SaveUtils.getData(this, "has_watermark")
        // Only an explicit "0" survives; empty or any other stored value becomes "1", so the
        // watermark is on by default.
        if(has_water_mark!="0"){
            SaveUtils.saveData(this, "has_watermark", "1")
        }

        // Only the first lambda given to RxTimerUtil.timer with 5000 does anything; the other
        // callbacks are empty.
        RxTimerUtil.timer(5000,{
            // The flag is read again here instead of reusing the earlier read, so a value saved
            // while the timer waits is the one that decides the route.
            var splash_open_state = SaveUtils.getData(this, "splash_open_state")
            if (splash_open_state == "true") {
                //跳转到开屏引导页
                if (checkPermissionState()) {
                    //已经授予相关权限，直接跳转主页面
                    PageJumpUtil.jumpHomeActivity(this)
                }else{
                    PageJumpUtil.jumpOpenAccessActivity(this)
                }
            } else {
                //没有跳转到开屏引导页
                if(SaveUtils.getData(applicationContext,"ads_vip")=="1"){
                    //投放广告用户跳转到广告订阅页
                    PageJumpUtil.jumpAccessAdsActivity(this)
                }else{
                    //自然量用户跳转到全局订阅页
                    PageJumpUtil.jumpAccessAllActivity(this)
                }
            }
        }, {}, {}, this,{})

        playVideo(R.raw.voicee_changer)

        // This runs alongside the timer, so its result may land before or after navigation.
        Qonversion.checkPermissions(object : QonversionPermissionsCallback {
            override fun onSuccess(permissions: Map<String, QPermission>) {
                // A missing "sub_vip" key gives null, so the isActive test fails and "is_sub_vc"
                // becomes "0"; an active entitlement only logs its renew state and stores nothing.
                val contribPermission = permissions["sub_vip"]
                if(contribPermission?.isActive == true){
                    when (contribPermission.renewState) {
                        QProductRenewState.NonRenewable -> {
                            LOGUtil.e("AccessAdsActivity ........ QProductRenewState.NonRenewable")
                        }

                        QProductRenewState.WillRenew -> {
                            LOGUtil.e("AccessAdsActivity ........ QProductRenewState.WillRenew")
                        }

                        QProductRenewState.BillingIssue -> {
                            LOGUtil.e("AccessAdsActivity ........ QProductRenewState.BillingIssue")
                        }

                        QProductRenewState.Canceled -> {
                            LOGUtil.e("AccessAdsActivity ........ QProductRenewState.Canceled")
                        }

                        else -> {
                            LOGUtil.e("AccessAdsActivity ........ QProductRenewState.Unknown")
                        }
                    }
                }else{
                    SaveUtils.saveData(this@SplashActivity, "is_sub_vc", "0")
                }
            }

            // On error only a log is written, and any stored "is_sub_vc" value stays as it was.
            override fun onError(error: QonversionError) {
                LOGUtil.e("AccessAdsActivity ........ QProductRenewState.error...."+error.additionalMessage)
            }
        })
    }

    /**
     * Returns true only when camera, audio and perms_storage[0] (write storage) are all granted;
     * the read-storage entry at index 1 is not checked.
     */
    private fun checkPermissionState(): Boolean {
        if (ContextCompat.checkSelfPermission(this, perms_camera)== PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, perms_audio)== PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, perms_storage[0]) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        return false
    }

    private fun playVideo(resId:Int) {
        // The video is addressed as an android.resource URI built by appending the numeric raw
        // resource id.
        findViewById<VideoView>(R.id.splashVideoView).setVideoPath("android.resource://com.deepsoundsmakerrr.voicecon/" + resId)
        // Playback starts and loops only once the media is prepared.
        findViewById<VideoView>(R.id.splashVideoView).setOnPreparedListener { mp ->
            mp?.start()
            mp?.isLooping = true
            // The info listener is set only after preparation, and it clears the background to
            // transparent on each info event. Returning false leaves the event to default
            // handling.
            findViewById<VideoView>(R.id.splashVideoView).setOnInfoListener { _, _, _ ->
                findViewById<VideoView>(R.id.splashVideoView).setBackgroundColor(Color.TRANSPARENT)
                false
            }
        }
    }
}
