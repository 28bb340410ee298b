/*
 * Robolectric tests check where the splash screen sends the user after its delay, what the
 * attribution callback stores as ads_vip, and which user id and flags the splash writes. Splash
 * timing runs on the Rx test scheduler and is moved on with advance(). Attribution data is set on
 * the AppsFlyer instance and delivered when tracking starts. Singletons touched here are cleared
 * after each test.
 */
package com.vo.erdwsw

import android.Manifest
import android.net.Uri
import android.widget.VideoView
import com.appsflyer.AppsFlyerLib
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.dto.QPermission
import com.qonversion.android.sdk.dto.QProductRenewState
import com.vo.erdwsw.TestSupport.advance
import com.vo.erdwsw.TestSupport.app
import com.vo.erdwsw.TestSupport.nextStarted
import com.vo.erdwsw.TestSupport.save
import com.vo.erdwsw.TestSupport.stored
import com.vo.erdwsw.splash.AccessAdsActivity
import com.vo.erdwsw.splash.OpenAccessActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest {
    @Before fun setUp() = TestSupport.controlRxTime()

    @After fun tearDown() {
        TestSupport.reset()
        // The AppsFlyer instance outlives a test, so its conversion data and the Qonversion
        // permissions are cleared for the next one.
        AppsFlyerLib.getInstance().conversionData = null
        Qonversion.testPermissions = null
    }

    /** The attribution service hands the app's listener [data]. */
    private fun attribution(vararg data: Pair<String, Any>) {
        AppsFlyerLib.getInstance().conversionData = mapOf(*data)
        AppsFlyerLib.getInstance().startTracking(app)
    }

    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun routeAfterSplash(): String? {
        splash()
        // Nothing is started at 4999 ms; the route appears exactly when Rx time reaches 5000 ms.
        advance(4999)
        assertNull(nextStarted())
        advance(1)
        return nextStarted()?.component?.className
    }

    @Test
    fun paidInstallGoesToTheAdsSubscriptionScreen() {
        attribution("is_first_launch" to true, "media_source" to "Facebook Ads")
        assertEquals(AccessAdsActivity::class.java.name, routeAfterSplash())
    }

    @Test
    fun pastTheSubscriptionScreenAMissingPermissionMeansThePermissionScreen() {
        save("splash_open_state", "true")
        // Camera and microphone alone are not enough: with storage missing, the route is the
        // permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        assertEquals(OpenAccessActivity::class.java.name, routeAfterSplash())
    }

    @Test
    fun attributionStoresAdsVipOnFirstLaunchOnly() {
        // On a first launch, each of these sources stores ads_vip as 1; the message names the
        // failing source.
        for (source in listOf("snapchat_int", "qimaidata", "hinamob", "googleadwords_int", "bytedanceglobal_int")) {
            save("ads_vip", "")
            attribution("is_first_launch" to true, "media_source" to source)
            assertEquals(source, "1", stored("ads_vip"))
        }
        // A source that differs only in letter case, or no source at all, stores 0.
        for (organic in listOf(mapOf("media_source" to "facebook ads"), mapOf())) {
            save("ads_vip", "")
            attribution("is_first_launch" to true, *organic.toList().toTypedArray())
            assertEquals("0", stored("ads_vip"))
        }
        // later callbacks, or data without the first-launch key, change nothing
        attribution("is_first_launch" to true, "media_source" to "Facebook Ads")
        attribution("is_first_launch" to false, "media_source" to "organic")
        attribution("media_source" to "organic")
        // Only the first call writes 1, and the two after it leave that value alone.
        assertEquals("1", stored("ads_vip"))
    }

    @Test
    fun splashKeepsTheUserIdAndSetsItsFlags() {
        save("has_watermark", "0")
        splash()
        val uid = stored("qv_UserID")
        // A first splash writes a 36-character user id, leaves home_open_sub_state empty and keeps
        // the stored has_watermark of 0.
        assertEquals(listOf(36, "", "0", "0"), listOf(uid!!.length, stored("home_open_sub_state"), stored("has_watermark"), stored("is_sub_vc")))

        save("splash_open_state", "true")
        save("has_watermark", "yes")
        save("is_sub_vc", "1")
        Qonversion.testPermissions = mapOf("sub_vip" to QPermission(QProductRenewState.WillRenew, true))
        val video = splash().findViewById<VideoView>(R.id.splashVideoView)
        // On a later splash the id is kept, home_open_sub_state becomes false, the non-numeric
        // has_watermark is written back as 1, and the subscriber keeps is_sub_vc at 1.
        assertEquals(listOf(uid, "false", "1", "1"), listOf(stored("qv_UserID"), stored("home_open_sub_state"), stored("has_watermark"), stored("is_sub_vc")))

        // the video's URI reaches the app's own raw resource
        val played = app.contentResolver.openInputStream(Uri.parse(shadowOf(video).videoPath))!!.use { it.readBytes() }
        assertArrayEquals(app.resources.openRawResource(R.raw.voicee_changer).use { it.readBytes() }, played)
    }
}
