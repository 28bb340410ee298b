/*
 * Tests AvatarActivity and LivePhotoActivity against four seeded avatars: star (order 1), the
 * locked stan (order 5), the not-downloaded moon (order 3) and the built-in a0 (order 9). A picker
 * is launched either from the intent Home started, so that a choice can be followed back to Home,
 * or directly through open with a resId extra. Homes come from HomeKit and are closed in tearDown
 * before TestSupport.reset.
 */
package com.vo.erdwsw

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.vo.erdwsw.TestSupport.launch
import com.vo.erdwsw.TestSupport.nextStarted
import com.vo.erdwsw.base.data.model.AvatarRealm
import com.vo.erdwsw.base.utils.RateUsUtils
import com.vo.erdwsw.home.AvatarActivity
import com.vo.erdwsw.home.LivePhotoActivity
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PickersTest {
    @Before fun setUp() {
        TestSupport.controlRxTime()
        HomeKit.avatar("a1", "star", 1)
        HomeKit.avatar("a2", "stan", 5, lock = 4)
        HomeKit.avatar("a3", "moon", 3, zip = "0")
        HomeKit.avatar("a0", "facemoji_obama_Animoji", 9, zip = "0")
    }

    @After fun tearDown() {
        HomeKit.closeHomes()
        TestSupport.reset()
    }

    /**
     * The resId extra names the current choice, and "" names none. The 100 ms idle lets the list
     * bind.
     */
    private inline fun <reified T : android.app.Activity> open(resId: String) =
        launch<T>(Intent(TestSupport.app, T::class.java).putExtra("resId", resId)).also { HomeKit.idle(100) }

    private fun names(a: AvatarActivity) = HomeKit.data<AvatarRealm>(a, R.id.rvAnimoji).map { it.res_name }

    @Test
    fun avatarChosenInThePickerReachesHome() {
        val home = HomeKit.openHome()
        HomeKit.click(home, R.id.homeAvatarIv)
        val picker = launch<AvatarActivity>(nextStarted()!!).also { HomeKit.idle(100) }
        // Avatars are listed by descending order (9, 5, 3, 1), so star ends up at position 3.
        assertEquals(listOf("facemoji_obama_Animoji", "stan", "moon", "star"), names(picker))
        HomeKit.clickItem(picker, R.id.rvAnimoji, 3)
        assertTrue(picker.isFinishing)
        assertEquals("a1", home.mAnimojiResId)
        assertEquals("/z/star.bundle", HomeKit.effectPath(home))
    }

    @Test
    fun livePhotoChosenInThePickerReachesHome() {
        HomeKit.livePhoto("l1", "wave")
        TestSupport.save("is_sub_vc", "1")
        val home = HomeKit.openHome()
        HomeKit.click(home, R.id.homeImageIv)
        val picker = launch<LivePhotoActivity>(nextStarted()!!).also { HomeKit.idle(100) }
        HomeKit.clickItem(picker, R.id.rvlivePhoto, 0)
        assertTrue(picker.isFinishing)
        assertTrue(home.isLivePhoto)
        assertEquals("/l/wave.bundle", HomeKit.effectPath(home))
    }

    @Test
    fun avatarPickerLockedNotDownloadedAndSearch() {
        val picker = open<AvatarActivity>("a1")
        assertTrue(HomeKit.selected(picker, R.id.rvAnimoji, 3, R.id.iv_anim_bg))
        assertEquals(View.VISIBLE, HomeKit.item(picker, R.id.rvAnimoji, 1).findViewById<View>(R.id.iv_anim_vip).visibility)
        // Tapping the locked avatar opens the subscription screen. Tapping the not-downloaded one
        // keeps the picker open with star still selected.
        HomeKit.clickItem(picker, R.id.rvAnimoji, 1) // locked
        assertEquals("AccessAllActivity", HomeKit.started())
        HomeKit.clickItem(picker, R.id.rvAnimoji, 2) // not downloaded
        assertFalse(picker.isFinishing)
        assertTrue(HomeKit.selected(picker, R.id.rvAnimoji, 3, R.id.iv_anim_bg))

        val search = picker.findViewById<EditText>(R.id.mojiInputViewEditText)
        val watchers = shadowOf(search).watchers.size
        // Matching ignores case, so "ST" finds stan and star.
        search.setText("ST")
        HomeKit.idle(100)
        assertEquals(listOf("stan", "star"), names(picker))
        assertEquals(View.GONE, HomeKit.visibility(picker, R.id.mojiInfo))
        search.setText("moo")
        HomeKit.idle(100)
        assertEquals(listOf("moon"), names(picker))
        assertEquals("Request Celebrity", picker.findViewById<TextView>(R.id.mojiInfoDes).text.toString())
        // Accepting the request dialog starts an intent whose data is RateUsUtils.MY_ID.
        HomeKit.click(picker, R.id.mojiInfo)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.requestInfoAccept).performClick()
        assertEquals(RateUsUtils.MY_ID, nextStarted()!!.dataString)
        // The first close clears the search. After the 2 s click guard, a close tap on the empty
        // search finishes the picker.
        HomeKit.click(picker, R.id.mojiInputViewImgClose) // clears the search
        assertEquals(4, names(picker).size)
        // Compares the watcher count before and after clearing, so that no watcher is added each
        // time.
        assertEquals("clearing adds no search watcher", watchers, shadowOf(search).watchers.size)
        assertFalse(picker.isFinishing)
        HomeKit.idle(2000)
        HomeKit.click(picker, R.id.mojiInputViewImgClose) // empty: closes
        assertTrue(picker.isFinishing)

        val again = open<AvatarActivity>("")
        HomeKit.clickItem(again, R.id.rvAnimoji, 0) // the built-in avatar needs no download
        assertTrue(again.isFinishing)
    }

    @Test
    fun livePhotoPickerEmptyTableAndNotDownloaded() {
        // With no live photo rows, the picker shows Network Error.
        assertEquals("Network Error", HomeKit.sneak(open<LivePhotoActivity>("")))
        HomeKit.livePhoto("l2", "rain", zip = "0")
        val picker = open<LivePhotoActivity>("")
        val search = picker.findViewById<EditText>(R.id.livePhotoViewEditText)
        val watchers = shadowOf(search).watchers.size
        // Typing and clearing twice must leave the watcher count unchanged. Tapping the
        // not-downloaded photo must neither select it nor close the picker.
        repeat(2) { search.setText("ra"); search.setText("") }
        HomeKit.idle(100)
        assertEquals("clearing adds no search watcher", watchers, shadowOf(search).watchers.size)
        HomeKit.clickItem(picker, R.id.rvlivePhoto, 0)
        assertFalse(HomeKit.selected(picker, R.id.rvlivePhoto, 0, R.id.iv_anim_bg) || picker.isFinishing)
    }
}
