/*
 * Drives the Home screen under Robolectric. HomeKit seeds Realm rows for avatars, live photos and
 * backgrounds, opens Home the way the splash does for a returning user, and offers click and
 * inspection helpers that idle the main looper so that posted work and animations finish before a
 * test asserts. HomeTest uses these helpers to check tab switching, the premium gates, the
 * background list, avatar and live photo events posted on the EventBus, and taps, back presses and
 * the offline banner. Every Home that openHome builds is tracked so that tearDown can destroy it
 * before TestSupport.reset runs. Face renderer settings are read by reflection from its private
 * fields.
 */
package com.vo.erdwsw

import android.app.Activity
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.faceunity.FURenderer
import com.faceunity.entity.Effect
import com.vo.erdwsw.TestSupport.save
import com.vo.erdwsw.base.data.event.AvatarEvent
import com.vo.erdwsw.base.data.event.LivePhotoEvent
import com.vo.erdwsw.base.data.model.*
import com.vo.erdwsw.base.utils.RealmUtil
import com.vo.erdwsw.base.utils.createOrUpdate
import com.vo.erdwsw.home.HomeActivity
import com.vo.erdwsw.home.adapter.BaseRecyclerAdapter
import io.realm.RealmObject
import org.greenrobot.eventbus.EventBus
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Shared by the Home and picker tests. Animations run to their end whenever the looper idles. */
object HomeKit {
    /**
     * Holds every controller that openHome builds so that closeHomes can take each one through
     * pause, stop and destroy. The list is then cleared so the next test starts empty.
     */
    private val homes = mutableListOf<ActivityController<HomeActivity>>()

    /** Home as the splash opens it for a returning user with every permission. */
    fun openHome(): HomeActivity {
        // Permissions are granted and splash_open_state is saved before the activity is built,
        // which is the same state LaunchTest expects to route to Home.
        TestSupport.grantAll()
        save("splash_open_state", "true")
        // setup drives create, start and resume. The 100 ms idle then lets posted work run before
        // the caller looks at the views.
        return Robolectric.buildActivity(HomeActivity::class.java).setup().also { homes += it; idle(100) }.get()
    }

    /** Destroys the Home screens so that none stays on the EventBus. */
    fun closeHomes() = homes.onEach { it.pause().stop().destroy() }.clear()

    /**
     * Advances the paused main looper's clock by ms and runs every task and delayed message that
     * falls due in that time. The helpers below use 100 ms, and the tests use 2000 ms to get past
     * fades and click guards.
     */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The idle after performClick lets the work the click posts run before the caller checks the
     * result.
     */
    fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { idle(100) }

    /**
     * Only works for positions whose view holder is bound; the !! throws when the RecyclerView has
     * not laid out that item.
     */
    fun item(a: Activity, rv: Int, pos: Int): View = a.findViewById<RecyclerView>(rv).findViewHolderForAdapterPosition(pos)!!.itemView

    fun clickItem(a: Activity, rv: Int, pos: Int) = item(a, rv, pos).performClick().also { idle(100) }

    /** Whether item [pos] shows the selection background on its view [bg]. */
    fun selected(a: Activity, rv: Int, pos: Int, bg: Int) = item(a, rv, pos).findViewById<View>(bg).background != null

    /**
     * The cast to T is unchecked, so a wrong T fails only when the caller reads an element.
     */
    fun <T> data(a: Activity, rv: Int) = (a.findViewById<RecyclerView>(rv).adapter as BaseRecyclerAdapter<*>).data.map { it as T }

    fun visibility(a: Activity, id: Int) = a.findViewById<View>(id).visibility

    /** The message bar's text, or null. */
    fun sneak(a: Activity) = a.window.decorView.findViewWithTag<TextView>("sneaker")?.text?.toString()

    /**
     * Shared by avatar, livePhoto and bg, so each test seeds its rows through the same instance
     * that RealmUtil hands out.
     */
    private fun row(r: RealmObject) = RealmUtil.instant().createOrUpdate(r)

    /**
     * The tests expect a row named star in the default folder /z/ to give the effect path
     * /z/star.bundle, and a zip of "0" to count as not downloaded.
     */
    fun avatar(id: String, name: String, order: Int, lock: Int = 0, zip: String = "/z/") = row(AvatarRealm().apply {
        res_id = id; res_name = name; this.order = order; lock_type = lock; zipfolder = zip })

    fun livePhoto(id: String, name: String, zip: String = "/l/") =
        row(LivePhotoRealm().apply { res_id = id; res_name = name; zipfolder = zip })

    /**
     * The id is also used as res_name, so id free in /b/ is expected as the path /b/free.bundle.
     * lock 4 marks a subscriber-only background.
     */
    fun bg(id: String, order: Int, lock: Int = 0, zip: String = "/b/") = row(AnimojiBgRealm().apply {
        res_id = id; res_name = id; this.order = order; lock_type = lock; zipfolder = zip })

    /** A setting the face renderer stand-in was last given. */
    fun fu(home: HomeActivity, field: String): Any? =
        FURenderer::class.java.getDeclaredField(field).run { isAccessible = true; get(home.mFURenderer) }

    /**
     * The cast throws when no effect has been set.
     */
    fun effectPath(home: HomeActivity) = (fu(home, "effect") as Effect).path

    /**
     * Reduces the next started activity to its short class name, for example AccessAllActivity, or
     * returns null when nothing was started.
     */
    fun started() = TestSupport.nextStarted()?.component?.className?.substringAfterLast('.')
}

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before fun setUp() = TestSupport.controlRxTime()
    /**
     * Homes are destroyed first and the shared state is reset after them.
     */
    @After fun tearDown() {
        HomeKit.closeHomes()
        TestSupport.reset()
    }

    /**
     * getGlobalVisibleRect is true only when part of the view is actually on screen, so it tells a
     * shown panel apart from one that is merely VISIBLE.
     */
    private fun onScreen(a: Activity, id: Int) = a.findViewById<View>(id).getGlobalVisibleRect(Rect())

    /**
     * The extra 2000 ms lets the tab fade finish, because a tab click made during the fade is
     * ignored.
     */
    private fun switchTo(home: HomeActivity, tab: Int) = HomeKit.click(home, tab).also { HomeKit.idle(2000) }

    @Test
    fun homeOpensAndSwitchesBetweenVideoAndCelebmoji() {
        HomeKit.bg("b1", 1)
        val home = HomeKit.openHome()
        // Opening Home must start DownloadService as its first started service.
        assertEquals("DownloadService", shadowOf(TestSupport.app).nextStartedService.component!!.shortClassName.substringAfterLast('.'))
        home.findViewById<View>(R.id.mTabCelebmoji).performClick()
        home.findViewById<View>(R.id.mTabVideo).performClick() // during the fade: ignored
        HomeKit.idle(2000)
        assertFalse(home.isVideo)
        HomeKit.click(home, R.id.homeImageIv) // celebmoji: backgrounds
        assertTrue(onScreen(home, R.id.rvBgViewLayout))
        switchTo(home, R.id.mTabVideo)
        assertTrue(home.isVideo)
        HomeKit.click(home, R.id.homeImageIv) // video: live photos, behind the premium dialog
        assertTrue(ShadowDialog.getLatestDialog() is com.vo.erdwsw.base.dialog.PremiumFeatureDialog)
    }

    @Test
    fun premiumGatesOnFiltersLivePhotosAndVip() {
        val home = HomeKit.openHome()
        HomeKit.click(home, R.id.homeCartoonIv)
        assertTrue(onScreen(home, R.id.mRvFilter))
        HomeKit.clickItem(home, R.id.mRvFilter, 1) // Cartoon: free
        HomeKit.clickItem(home, R.id.mRvFilter, 3) // Oil: subscribers only
        assertEquals("AccessAllActivity", HomeKit.started())
        assertEquals(0, HomeKit.fu(home, "cartoonStyle"))
        assertTrue(HomeKit.selected(home, R.id.mRvFilter, 1, R.id.effect_recycler_bg))
        HomeKit.click(home, R.id.homeImageIv)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.premiumFeatureAccept).performClick()
        assertEquals("AccessAllActivity", HomeKit.started())
        HomeKit.click(home, R.id.homeVipIv)
        assertEquals("AccessAllActivity", HomeKit.started())

        save("is_sub_vc", "1")
        HomeKit.clickItem(home, R.id.mRvFilter, 3)
        assertNull(HomeKit.started())
        assertEquals(2, HomeKit.fu(home, "cartoonStyle"))
        // Back closes the filter panel. Reopening it must still show item 3 selected.
        home.onBackPressed()
        HomeKit.click(home, R.id.homeCartoonIv) // opened again: the choice is kept
        assertTrue(HomeKit.selected(home, R.id.mRvFilter, 3, R.id.effect_recycler_bg))
        home.findViewById<View>(R.id.homeImageIv).performClick()
        assertEquals("LivePhotoActivity", HomeKit.started())
    }

    @Test
    fun backgroundListRules() {
        val home = HomeKit.openHome()
        switchTo(home, R.id.mTabCelebmoji)
        HomeKit.click(home, R.id.homeImageIv)
        // With no background rows, the image button only shows the no network message.
        assertEquals("no network", HomeKit.sneak(home))

        HomeKit.bg("free", 1)
        HomeKit.bg("locked", 3, lock = 4)
        HomeKit.bg("absent", 2, zip = "0")
        HomeKit.idle(2000) // past the button's 2 s click guard
        HomeKit.click(home, R.id.homeImageIv)
        // Rows are listed by descending order (3, 2, 1), whatever their lock or download state.
        assertEquals(listOf("locked", "absent", "free"), HomeKit.data<AnimojiBgRealm>(home, R.id.rvBg).map { it.res_id })
        HomeKit.clickItem(home, R.id.rvBg, 0)
        assertEquals("AccessAllActivity", HomeKit.started())
        // Tapping the not-downloaded background neither selects it nor changes bgPath from the
        // default bundle.
        HomeKit.clickItem(home, R.id.rvBg, 1)
        assertFalse(HomeKit.selected(home, R.id.rvBg, 1, R.id.iv_bg_bg))
        assertEquals("effect/segment/bg_animoji_color_default.bundle", HomeKit.fu(home, "bgPath"))
        HomeKit.clickItem(home, R.id.rvBg, 2)
        // The 600 ms let the panel's close finish before its visibility is checked.
        HomeKit.idle(600)
        assertEquals("/b/free.bundle", HomeKit.fu(home, "bgPath"))
        assertEquals(View.GONE, HomeKit.visibility(home, R.id.rvBgViewLayout))
    }

    @Test
    fun avatarAndLivePhotoArrivingByEventBus() {
        HomeKit.avatar("a1", "star", 1)
        HomeKit.avatar("a0", "facemoji_obama_Animoji", 2, zip = "0")
        HomeKit.livePhoto("l1", "wave")
        HomeKit.livePhoto("l2", "rain", zip = "0")
        val home = HomeKit.openHome()
        val bus = EventBus.getDefault()
        bus.post(AvatarEvent("a1"))
        assertEquals("a1", home.mAnimojiResId)
        assertEquals("/z/star.png", home.mojiLuzipath)
        assertEquals("/z/star.bundle", HomeKit.effectPath(home))

        // Turning the switch off in video mode shows Mask off. The built-in avatar then clears
        // both the resource id and the effect path.
        home.findViewById<CompoundButton>(R.id.swNoeffect).isChecked = false
        assertEquals("Mask off", HomeKit.sneak(home))
        bus.post(AvatarEvent("a0")) // the built-in avatar; in video mode the mask stays off
        assertEquals("", home.mAnimojiResId)
        assertEquals("", HomeKit.effectPath(home))

        // A live photo with zip "0" is ignored. The downloaded one sets its bundle as the effect
        // and hides the mask switch.
        bus.post(LivePhotoEvent("l2")) // not downloaded: ignored
        assertFalse(home.isLivePhoto)
        bus.post(LivePhotoEvent("l1"))
        assertTrue(home.isLivePhoto)
        assertEquals("/l/wave.bundle", HomeKit.effectPath(home))
        assertEquals(View.GONE, HomeKit.visibility(home, R.id.swNoeffect))
    }

    @Test
    fun buttonsTapsBackPressesAndOfflineBanner() {
        val home = HomeKit.openHome()
        HomeKit.click(home, R.id.homeAvatarIv)
        assertEquals("AvatarActivity", HomeKit.started())
        // Opening the avatar picker stores has_new_tip as "true", and opening settings stores
        // home_open_sub_state as "true".
        assertEquals("true", TestSupport.stored("has_new_tip"))
        HomeKit.click(home, R.id.homeSettingIv)
        assertEquals("SettingActivity", HomeKit.started())
        assertEquals("true", TestSupport.stored("home_open_sub_state"))

        HomeKit.click(home, R.id.homeCartoonIv)
        // A single ACTION_UP on the GL surface counts as a tap. The filter panel stays visible
        // until the single tap is confirmed.
        home.findViewById<View>(R.id.mGlSurfaceView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertEquals(View.VISIBLE, HomeKit.visibility(home, R.id.mRvFilter))
        HomeKit.idle(300) // a single tap is known after 300 ms
        assertEquals(View.GONE, HomeKit.visibility(home, R.id.mRvFilter))

        // Passes the 2 s click guard so the cartoon button responds again.
        HomeKit.idle(2000)
        HomeKit.click(home, R.id.homeCartoonIv)
        // The first back press closes the panel. The second only shows Try again, and the third
        // finishes Home.
        home.onBackPressed()
        assertEquals(View.GONE, HomeKit.visibility(home, R.id.mRvFilter))
        home.onBackPressed()
        assertEquals("Try again", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)

        // With no active network, advancing the Rx clock 3 s makes the offline banner appear.
        shadowOf(TestSupport.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        TestSupport.advance(3000)
        assertEquals(View.VISIBLE, HomeKit.visibility(home, R.id.homeNoNetLayout))
    }
}
