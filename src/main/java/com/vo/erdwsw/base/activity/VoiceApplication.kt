/*
 * Application subclass that sets up the process-wide SDKs once at start: Realm and RealmUtil, the
 * face rendering SDK, Qonversion, AppsFlyer and Flurry. It stores itself for instance(). Its
 * AppsFlyer conversion listener has one lasting effect, saving "ads_vip" on the first launch, and
 * SplashActivity later routes on that value.
 */
package com.vo.erdwsw.base.activity

import android.app.Application
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.faceunity.FURenderer
import com.flurry.android.FlurryAgent
import com.qonversion.android.sdk.Qonversion
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.utils.LOGUtil
import com.vo.erdwsw.base.utils.RealmUtil
import io.realm.Realm
import kotlin.properties.Delegates

class VoiceApplication: Application() {
    companion object {
        /**
         * Delegates.notNull makes instance() throw if it is called before onCreate assigns
         * INSTANCE.
         */
        private var INSTANCE: VoiceApplication by Delegates.notNull()
        fun instance() = INSTANCE
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        // Realm.init must run before any Realm use, which is why it comes ahead of
        // RealmUtil.instant().
        Realm.init(this)
        RealmUtil.instant()

        // face unity sdk初始化
        FURenderer.initFURenderer(this)

        // Initialize the Qonversion SDK
        Qonversion.launch(
            this,
            "YOUR_QONVERSION_PROJECT_KEY",
            false
        )

        // conversion data listener
        var conversionDataListener = object : AppsFlyerConversionListener  {
            override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
                if (conversionData != null) {
                    try {
                        // A missing key counts as false. A value of the wrong type throws, the
                        // empty catch swallows it, and nothing is saved.
                        var is_first_launch = conversionData.containsKey("is_first_launch") && (conversionData["is_first_launch"] as Boolean)
                        var media_source = ""
                        if (conversionData.containsKey("media_source")){
                            media_source = conversionData["media_source"] as String
                        }

                        // Later launches return here without writing, so the value saved on the
                        // first launch stays in place.
                        if(!is_first_launch)return

                        var hasMediaSource = media_source.length>0
                        // For example, "googleadwords_int" saves "1"; an empty source, as for
                        // organic installs, or any unlisted one saves "0".
                        if (hasMediaSource && (media_source == "snapchat_int" || media_source == "qimaidata" || media_source == "hinamob" || media_source == "Facebook Ads" || media_source == "googleadwords_int" || media_source == "bytedanceglobal_int")) {
                            SaveUtils.saveData(applicationContext, "ads_vip", "1")
                        } else {
                            SaveUtils.saveData(applicationContext, "ads_vip", "0")
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            override fun onConversionDataFail(errorMessage: String?) {
                LOGUtil.d("onConversionDataFail-- :"+errorMessage)
            }

            override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
                attributionData!!.forEach{
                    LOGUtil.d("onAppOpenAttribution--key:${it.key}--value:${it.value}")
                }
            }

            override fun onAttributionFailure(errorMessage: String?) {
                LOGUtil.d("onAttributionFailure-- :"+errorMessage)
            }

        }
        // The listener is registered in init before startTracking, so conversion callbacks have a
        // receiver.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, applicationContext)
        AppsFlyerLib.getInstance().startTracking(applicationContext)

        // flurry
        val builder = FlurryAgent.Builder()
        builder.withLogEnabled(false)
        builder.withCaptureUncaughtExceptions(true)
        // With a 10000 ms continue-session window, Flurry keeps the same session if the app comes
        // back within ten seconds.
        builder.withContinueSessionMillis(10000)
        builder.build(applicationContext, "YOUR_FLURRY_API_KEY")
    }
}
