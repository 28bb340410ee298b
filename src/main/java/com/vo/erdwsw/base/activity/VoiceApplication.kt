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
         * This is set in onCreate; calling instance() before then throws IllegalStateException
         * from the notNull delegate.
         */
        private var INSTANCE: VoiceApplication by Delegates.notNull()
        fun instance() = INSTANCE
    }

    override fun onCreate() {
        super.onCreate()
        INSTANCE = this
        // Realm must be initialised before RealmUtil.instant() opens or configures anything
        // through it.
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
            override fun onConversionDataSuccess(p0: MutableMap<String, Any>?) {
                if (p0 != null) {
                    try {
                        // A missing "is_first_launch" key counts as not first launch; a value that
                        // is not a Boolean throws, and the empty catch below drops it silently.
                        var is_first_launch = p0.containsKey("is_first_launch") && (p0["is_first_launch"] as Boolean)
                        var media_source = ""
                        if (p0.containsKey("media_source")){
                            media_source = p0["media_source"] as String
                        }

                        // Only the first launch writes "ads_vip", so later conversion callbacks
                        // never change a user's stored ads classification.
                        if(!is_first_launch)return

                        var media_str = media_source.length>0
                        // Media sources are matched exactly and case-sensitively; any other
                        // source, or none, marks the user organic with "0".
                        if (media_str && (media_source == "snapchat_int" || media_source == "qimaidata" || media_source == "hinamob" || media_source == "Facebook Ads" || media_source == "googleadwords_int" || media_source == "bytedanceglobal_int")) {
                            SaveUtils.saveData(applicationContext, "ads_vip", "1")
                        } else {
                            SaveUtils.saveData(applicationContext, "ads_vip", "0")
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            override fun onConversionDataFail(p0: String?) {
                LOGUtil.d("onConversionDataFail-- :"+p0)
            }

            override fun onAppOpenAttribution(p0: MutableMap<String, String>?) {
                // A null map here throws NullPointerException because of the non-null assertion.
                p0!!.forEach{
                    LOGUtil.d("onAppOpenAttribution--key:${it.key}--value:${it.value}")
                }
            }

            override fun onAttributionFailure(p0: String?) {
                LOGUtil.d("onAttributionFailure-- :"+p0)
            }

        }
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, applicationContext)
        AppsFlyerLib.getInstance().startTracking(applicationContext)

        // flurry
        val builder = FlurryAgent.Builder()
        builder.withLogEnabled(false)
        builder.withCaptureUncaughtExceptions(true)
        // Sessions resumed within 10000 ms of leaving continue the same Flurry session rather than
        // starting a new one.
        builder.withContinueSessionMillis(10000)
        builder.build(applicationContext, "YOUR_FLURRY_API_KEY")
    }
}
