/*
 * Robolectric tests open the settings screen from home and check how it treats subscribers and
 * everyone else: what restore stores, how the watermark switch and its cover behave, which intents
 * the links start and how the screen closes. Subscription state comes from
 * Qonversion.testPermissions together with the flags read and written through TestSupport, and
 * both are reset after each test. The file also holds home() and shows(), which the other test
 * files use to start from the home screen and to find text on screen.
 */
package com.vo.erdwsw

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.dto.QPermission
import com.qonversion.android.sdk.dto.QProductRenewState
import com.vo.erdwsw.TestSupport.app
import com.vo.erdwsw.TestSupport.launch
import com.vo.erdwsw.TestSupport.nextStarted
import com.vo.erdwsw.TestSupport.save
import com.vo.erdwsw.TestSupport.stored
import com.vo.erdwsw.home.HomeActivity
import com.vo.erdwsw.home.SettingActivity
import com.vo.erdwsw.splash.AccessAllActivity
import com.vo.erdwsw.splash.WebActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    @Before fun setUp() {
        TestSupport.controlRxTime()
        TestSupport.grantAll()
    }

    @After fun tearDown() {
        // Cleared so that a subscription set by one test is not seen by the next.
        Qonversion.testPermissions = null
        TestSupport.reset()
    }

    private fun openFromHome(): SettingActivity {
        home().requireViewById<View>(R.id.homeSettingIv).performClick()
        return launch(nextStarted()!!)
    }

    private fun Activity.click(id: Int) = requireViewById<View>(id).performClick()
    private fun Activity.switch() = requireViewById<SwitchCompat>(R.id.homeSettingTxWatermarkSwe)
    private fun Activity.cover() = requireViewById<View>(R.id.homeSettingTxWatermarkSweBg)
    /**
     * Links that go through a chooser are checked by the intent the chooser wraps.
     */
    private fun chosen(): Intent = nextStarted()!!.getParcelableExtra(Intent.EXTRA_INTENT)!!

    @Test
    fun subscriberRestoresThenTurnsTheWatermarkOff() {
        // An active, renewing sub_vip permission makes the user a subscriber.
        Qonversion.testPermissions = mapOf("sub_vip" to QPermission(QProductRenewState.WillRenew, true))
        val first = openFromHome()
        // Opening the screen with that permission sets home_open_sub_state before any tap.
        assertEquals("true", stored("home_open_sub_state"))
        assertEquals("Voice Changer V 1.4.0", first.requireViewById<TextView>(R.id.homeSettingTxVersion).text)
        first.click(R.id.homeSettingTxRestore)
        assertEquals("1", stored("is_sub_vc"))
        assertTrue(shows(first, "Purchase successful!"))

        val again = openFromHome()
        // For a subscriber the cover over the switch is hidden. The switch starts on, and tapping
        // it stores has_watermark as 0.
        assertEquals(View.GONE, again.cover().visibility)
        assertTrue(again.switch().isChecked)
        again.switch().performClick()
        assertEquals("0", stored("has_watermark"))
        assertTrue(shows(again, "Watermark off"))
    }

    @Test
    fun subscriberSwitchFollowsTheStoredChoiceAndAnUnpaidRestoreEndsIt() {
        save("is_sub_vc", "1")
        save("has_watermark", "0")
        val screen = openFromHome()
        // The switch follows the stored choice, so a stored 0 shows it off.
        assertFalse(screen.switch().isChecked)
        screen.switch().performClick()
        assertEquals("1", stored("has_watermark"))
        assertTrue(shows(screen, "Watermark on"))
        // With no permissions reported, restore clears is_sub_vc to 0 and shows no success
        // message.
        screen.click(R.id.homeSettingTxRestore)
        assertEquals("0", stored("is_sub_vc"))
        assertFalse(shows(screen, "Purchase successful!"))
    }

    @Test
    fun othersKeepTheWatermarkAndATouchOpensTheSubscription() {
        save("has_watermark", "0")
        val screen = openFromHome()
        // For a non-subscriber, opening the screen overwrites a stored 0 with 1, so the watermark
        // cannot stay off.
        assertEquals("1", stored("has_watermark"))
        assertTrue(screen.switch().isChecked)
        // Builds a touch at (1, 1) with zero times and no meta state and sends it straight to the
        // cover view.
        fun touch(action: Int) = screen.cover().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        touch(MotionEvent.ACTION_DOWN)
        // Pressing alone starts nothing; the subscription screen opens only on release.
        assertNull(nextStarted())
        touch(MotionEvent.ACTION_UP)
        assertEquals(AccessAllActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun linksOpenMailStoreShareAndWebPages() {
        val screen = openFromHome()
        screen.click(R.id.homeSettingTxFeedback)
        assertEquals("support@feedback.example", chosen().getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        screen.click(R.id.homeSettingTxRateUs)
        val rate = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertTrue(rate.dataString!!.endsWith("details?id=" + app.packageName))
        screen.click(R.id.homeSettingTxTellFriend)
        val tell = chosen()
        assertEquals(Intent.ACTION_SEND to "text/plain", tell.action to tell.type)
        assertTrue(tell.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("https://share.example/invite"))
        // Terms and privacy both open WebActivity, and its TYPE extra tells the two pages apart.
        for ((id, page) in listOf(R.id.homeSettingTxTerms to WebActivity.TERMS, R.id.homeSettingTxPrivacyPolicy to WebActivity.PRIACY)) {
            screen.click(id)
            val web = nextStarted()!!
            assertEquals(WebActivity::class.java.name to page, web.component!!.className to web.getStringExtra(WebActivity.TYPE))
        }
    }

    @Test
    fun closeAndBackLeaveToTheLeft() {
        val closed = openFromHome().apply { click(R.id.homeSettingIvClose) }
        val backed = openFromHome().apply { onBackPressed() }
        for (screen in listOf(closed, backed)) {
            assertTrue(screen.isFinishing)
            // Close and back both finish with alpha_normal coming in and slide_out_from_left going
            // out.
            assertEquals(R.anim.alpha_normal, shadowOf(screen).pendingTransitionEnterAnimationResourceId)
            assertEquals(R.anim.slide_out_from_left, shadowOf(screen).pendingTransitionExitAnimationResourceId)
        }
    }
}

/** Home as the app shows it, with what it started on its own taken off the list. */
fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    .also { while (nextStarted() != null) continue }

/** Whether the activity's window shows a text (a message bar included). */
fun shows(activity: Activity, text: String): Boolean {
    // Depth-first search from the decor view, so views the window holds outside the content layout
    // are searched too. A match needs the whole text, not part of it.
    fun walk(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
        (v is ViewGroup && (0 until v.childCount).any { walk(v.getChildAt(it)) })
    return walk(activity.window.decorView)
}
