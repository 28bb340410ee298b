/*
 * Runs the app's start inside one Robolectric test. start() drives the launch in order, describe()
 * turns a screen into its class name and visible texts, and synced() reads catalog progress from
 * Realm. The server and its URL property come first, then the splash. Each later screen or service
 * is built from the intent the step before recorded, so the run follows the app's own navigation.
 */
package com.vo.erdwsw

import android.app.Activity
import android.app.Service
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import assetserver.AssetServer
import com.vo.erdwsw.base.data.model.AnimojiBgRealm
import com.vo.erdwsw.base.data.model.AvatarRealm
import com.vo.erdwsw.base.data.model.LivePhotoRealm
import com.vo.erdwsw.base.utils.RealmUtil
import com.vo.erdwsw.base.utils.findAll
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command (`mvn -B test -Dtest=AppStart`, left out of the plain test run): starts
 * the asset server stand-in, points the app at it, launches the launcher activity, lets the splash
 * timer run its 5 s and prints the screen reached. A service the app starts is created as the host
 * would, and its catalog sync is shown.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val server = AssetServer.start(0)
        // Set before any activity is built, since the app reads the asset base URL from this
        // property.
        System.setProperty("asset.base.url", server.baseUrl())
        println("asset server: ${server.baseUrl()}")
        TestSupport.controlRxTime()
        // The system properties app.grant and app.returning choose the permission path and the
        // returning-user path before the splash exists.
        if (System.getProperty("app.grant") == "true") TestSupport.grantAll()
        if (System.getProperty("app.returning") == "true") TestSupport.save("splash_open_state", "true")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println("screen: ${describe(splash)}")
        TestSupport.advance(5000)
        // This is the intent the splash started, if any; the next screen is built from it so it
        // gets the same extras.
        val next = TestSupport.nextStarted()
        if (next != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup()
            println("after 5 s the app shows: ${describe(screen.get())}")
            val then = TestSupport.nextStarted()
            if (then != null) {
                println("it opens ${then.component!!.shortClassName}; the user comes back")
                screen.pause().resume()
            }
        }
        val service = shadowOf(TestSupport.app).nextStartedService
        if (service != null) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(service.component!!.className) as Class<Service>, service).create()
            // Polls for at most 20 s of wall time until 7 rows are downloaded. Each pass sleeps 20
            // ms so background downloads can progress, then steps 100 ms.
            val end = System.currentTimeMillis() + 20_000
            while (System.currentTimeMillis() < end && synced().second < 7) { Thread.sleep(20); TestSupport.advance(100) }
            println("${service.component!!.shortClassName}: ${synced().first} catalog rows, ${synced().second} downloaded and unzipped")
        }
        TestSupport.reset()
        server.stop()
    }

    /**
     * Returns (all rows, rows with a non-empty local_url) across the three tables; e.g. 7 rows
     * with 5 downloaded gives 7 to 5. The getter is looked up by reflection.
     */
    private fun synced(): Pair<Int, Int> {
        val rows = listOf(AvatarRealm::class.java, LivePhotoRealm::class.java, AnimojiBgRealm::class.java)
            .flatMap { RealmUtil.instant().findAll(it) }
        return rows.size to rows.count { (it.javaClass.getMethod("getLocal_url").invoke(it) as String).isNotEmpty() }
    }

    /**
     * Walks the view tree depth-first from the decor view, keeping the text of each shown,
     * non-empty TextView.
     */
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
