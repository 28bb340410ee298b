package com.vo.erdwsw

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import assetserver.AssetServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command (`mvn -B test -Dtest=AppStart`, left out of the plain test run): starts
 * the asset server stand-in, points the app at it, launches the launcher activity, lets the splash
 * timer run for real and prints the screen reached.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = AssetServer.start(0)
        System.setProperty("asset.base.url", server.baseUrl())
        println("asset server: ${server.baseUrl()}")
        val app = RuntimeEnvironment.getApplication()
        if (System.getProperty("app.grant") == "true") {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var current: Activity = splash
        println("screen: ${describe(splash)}")
        Thread.sleep(5500)
        ShadowLooper.idleMainLooper()
        val next = shadowOf(app).nextStartedActivity
        if (next != null) {
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            current = Robolectric.buildActivity(cls, next).setup().get()
        }
        ShadowLooper.idleMainLooper()
        println("after 5 s the app shows: ${describe(current)}")
        server.stop()
    }

    private fun describe(activity: Activity): String {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.isShown && v.text.isNotEmpty()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return "${activity.javaClass.simpleName} $texts"
    }
}
