/*
 * Drives the subscription screens under Robolectric: each test reaches a paywall screen through
 * SplashActivity or opens it directly, clicks its buttons, dialogs and policy links, then checks
 * stored flags, logged events and the next started activity. Qonversion.testPermissions decides
 * each purchase: null makes it fail, paid makes it succeed. Time moves only when a test calls
 * advance, so delays such as re-enabling the buy button wait for that call. tearDown destroys
 * every screen kept in screens and resets shared state before the next test.
 */
package com.vo.erdwsw.splash

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import android.webkit.WebView
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.dto.QPermission
import com.qonversion.android.sdk.dto.QProductRenewState
import com.vo.erdwsw.R
import com.vo.erdwsw.SplashActivity
import com.vo.erdwsw.TestSupport
import com.vo.erdwsw.TestSupport.advance
import com.vo.erdwsw.TestSupport.app
import com.vo.erdwsw.TestSupport.nextStarted
import com.vo.erdwsw.TestSupport.save
import com.vo.erdwsw.TestSupport.stored
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    /**
     * Set as Qonversion.testPermissions, this sub_vip grant makes the next purchase succeed; null
     * makes it log an error instead.
     */
    private val paid = mapOf("sub_vip" to QPermission(QProductRenewState.WillRenew, true))
    /**
     * Filled only by open; the splash controller built in fromSplash is not added.
     */
    private val screens = mutableListOf<ActivityController<out Activity>>()

    /**
     * Rx delays then run only when advance is called, so each test decides when timers fire.
     */
    @Before fun setUp() = TestSupport.controlRxTime()

    /** Screens are destroyed, so that no carousel timer of theirs fires in a later test (it never stops scrolling). */
    @After fun tearDown() {
        screens.forEach { it.destroy() }
        TestSupport.reset()
        // Back to unpaid, so one test's purchase does not carry into the next.
        Qonversion.testPermissions = null
    }

    /**
     * Starts whatever class the intent names, so the intent needs an explicit component or the !!
     * throws; setup runs create, start and resume before the activity is returned.
     */
    private fun open(intent: Intent): Activity = Robolectric.buildActivity(
        Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent
    ).also { screens += it }.setup().get()

    private fun open(cls: Class<*>) = open(Intent(app, cls))

    private fun fromSplash(): Activity {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Lets 5000 ms of controlled time pass so the splash has started its next screen;
        // nextStarted()!! throws if it has not.
        advance(5000)
        return open(nextStarted()!!)
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun dialogView(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)
    /**
     * Class name of the next started activity, or null if none was started.
     */
    private fun next() = nextStarted()?.component?.className
    /**
     * AppsFlyerLib logs "event <name> <values>", so the second word is the name: "event
     * total_sub_success {}" gives total_sub_success.
     */
    private fun events() = ShadowLog.getLogsForTag("AppsFlyerLib").map { it.msg.split(' ')[1] }
    /**
     * Counts failed purchase attempts logged under LOGUtil.
     */
    private fun errors() = ShadowLog.getLogsForTag("LOGUtil").count { it.msg.contains("purchase .error") }

    /** Unpaid: error logged, nothing stored, screen stays, button back after 1.2 s; paid: on to permissions. */
    private fun buyFromSplash(screen: Activity, startNow: Int, vararg expectedEvents: String) {
        // Still unpaid here, so this attempt fails.
        screen.click(startNow)
        assertEquals(1, errors())
        assertEquals(listOf("", "0"), listOf(stored("splash_open_state"), stored("is_sub_vc")))
        assertFalse(screen.isFinishing)
        // The failed attempt disables the button until 1200 ms of controlled time pass.
        assertFalse(screen.findViewById<View>(startNow).isClickable)
        advance(1200)
        assertTrue(screen.findViewById<View>(startNow).isClickable)

        Qonversion.testPermissions = paid
        screen.click(startNow)
        assertEquals(listOf("true", "1"), listOf(stored("splash_open_state"), stored("is_sub_vc")))
        // Events must match exactly, in the order they were logged.
        assertEquals(expectedEvents.toList(), events())
        assertEquals(OpenAccessActivity::class.java.name, next())
        assertTrue(screen.isFinishing)
    }

    /**
     * Default stored state sends the splash to the general screen; the cast throws if another
     * screen opens.
     */
    @Test
    fun generalScreenFromSplash() = buyFromSplash(fromSplash() as AccessAllActivity, R.id.accessAllStartNow,
        "y_3d_5999_s1_success_show", "total_sub_success", "y_3d_5999_s1_success")

    @Test
    fun adsScreenFromSplash() {
        // ads_vip "1" sends the splash to the ads screen, whose events carry s0 instead of s1.
        save("ads_vip", "1")
        buyFromSplash(fromSplash() as AccessAdsActivity, R.id.accessAdsStartNow,
            "y_3d_5999_s0_success_show", "total_sub_success", "y_3d_5999_s0_success")
    }

    @Test
    fun fromHomeABuyerReturnsToHome() {
        // a returning user who has not bought: Home opens the general screen once
        save("splash_open_state", "true")
        TestSupport.grantAll()
        fromSplash()
        // The screen Home started, opened by hand.
        val all = open(nextStarted()!!)
        Qonversion.testPermissions = paid
        all.click(R.id.accessAllStartNow)
        assertTrue(all.isFinishing)
        // Nothing new is started: finishing the screen returns to Home.
        assertNull(next())
        assertEquals(listOf("y_0d_0999_show", "total_sub_success", "y_3d_5999_success"), events())
    }

    @Test
    fun closeDialogFromSplash() {
        val ads = open(AccessAdsActivity::class.java)
        ads.click(R.id.accessAdsBlack)
        // The ads screen's dialog hides textView, while the general screen's dialog shows it.
        assertEquals(View.GONE, dialogView(R.id.textView).visibility)
        dialogView(R.id.accessAllAccept).performClick()
        assertEquals(1, errors())
        ads.onBackPressed()
        // After the failed accept and a back press, the dialog must no longer show and the screen
        // must not finish.
        assertFalse(ShadowDialog.getLatestDialog().isShowing || ads.isFinishing)
        Qonversion.testPermissions = paid
        ads.click(R.id.accessAdsBlack)
        dialogView(R.id.accessAllAccept).performClick()
        assertEquals("1", stored("is_sub_vc"))
        assertEquals(OpenAccessActivity::class.java.name, next())

        Qonversion.testPermissions = null
        val all = open(AccessAllActivity::class.java)
        all.onBackPressed()
        assertFalse(all.isFinishing)
        all.click(R.id.accessAllBlack)
        assertEquals(View.VISIBLE, dialogView(R.id.textView).visibility)
        // Rejecting buys nothing, yet it still stores splash_open_state and goes on to
        // OpenAccessActivity.
        dialogView(R.id.accessAllReject).performClick()
        assertEquals("true", stored("splash_open_state"))
        assertEquals(OpenAccessActivity::class.java.name, next())
    }

    private fun openLink(screen: Activity, tip: Int, label: String): Activity {
        val view = screen.findViewById<TextView>(tip)
        val text = view.text as Spanned
        // single throws unless exactly one clickable span covers the text equal to label.
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .single { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == label }.onClick(view)
        return open(nextStarted()!!)
    }

    @Test
    fun policyLinksOpenTheWebPage() {
        val web = openLink(open(AccessAllActivity::class.java), R.id.accessAllStartNowBottomTip, "Privacy Policy")
        assertEquals("Privacy Policy", web.findViewById<TextView>(R.id.webHeadTitle).text)
        // Only the scheme is checked, not the address.
        assertTrue(shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl.startsWith("https://"))
        assertEquals(View.VISIBLE, web.findViewById<View>(R.id.webProgress).visibility)
        web.click(R.id.webBtnBack)
        assertTrue(web.isFinishing)

        // With no active network, the web screen loads no URL and hides its progress bar.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = openLink(open(AccessAdsActivity::class.java), R.id.accessAdsStartNowBottomTip, "Terms of Service")
        assertEquals("Terms of Service", offline.findViewById<TextView>(R.id.webHeadTitle).text)
        assertNull(shadowOf(offline.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals(View.GONE, offline.findViewById<View>(R.id.webProgress).visibility)
    }
}
