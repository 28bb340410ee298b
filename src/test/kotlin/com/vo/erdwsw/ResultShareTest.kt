/*
 * Robolectric tests drive the result screen and the share screen the way a user reaches them. Home
 * opens the result page through PageJumpUtil, the result page's OK button starts the share page,
 * and each started intent is launched by hand with TestSupport.launch. Every test opens a
 * 4096-byte take file written to the external cache, so a saved copy can be compared byte by byte.
 * Playback uses Robolectric's shadow player with the view's listeners called directly. Work that
 * finishes off the main thread is awaited by polling the main looper.
 */
package com.vo.erdwsw

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.core.content.FileProvider
import com.faceunity.utils.Constant
import com.vo.erdwsw.TestSupport.advance
import com.vo.erdwsw.TestSupport.app
import com.vo.erdwsw.TestSupport.launch
import com.vo.erdwsw.TestSupport.nextStarted
import com.vo.erdwsw.base.utils.PageJumpUtil
import com.vo.erdwsw.home.ResultActivity
import com.vo.erdwsw.home.ShareActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w300dp-h640dp-xxhdpi")
class ResultShareTest {
    /**
     * Values 0 to 4095 wrap through the byte range (255 becomes -1, 256 becomes 0), so the content
     * is not uniform and a shifted or truncated copy fails the comparison.
     */
    private val bytes = ByteArray(4096) { it.toByte() }
    private lateinit var take: File

    @Before fun setUp() {
        TestSupport.controlRxTime()
        TestSupport.grantAll()
        // A fresh take is written before every test, because one test deletes it to force a failed
        // save.
        take = File(app.externalCacheDir, "take_1.mp4").apply { writeBytes(bytes) }
    }

    @After fun tearDown() = TestSupport.reset()

    private fun result(isVideo: Boolean = true, error: String = ""): ResultActivity {
        // home() empties the started-activity list first, so the next started intent is the one
        // this jump made.
        PageJumpUtil.jumpResultActivity(home(), take.path, isVideo, error)
        return launch(nextStarted()!!)
    }

    private fun share(isVideo: Boolean = true): ShareActivity {
        // The first test shows that this button carries the path and isVideo extras on to the
        // share page.
        result(isVideo).requireViewById<View>(R.id.resultVioceOk).performClick()
        return launch(nextStarted()!!)
    }

    private fun player(): MediaPlayer {
        // Registers a 3000 ms duration with no preparation delay for the take's path, so the
        // shadow player accepts it and prepare() returns at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.path), ShadowMediaPlayer.MediaInfo(3000, 0))
        return MediaPlayer().apply { setDataSource(take.path); prepare() }
    }

    private fun idleUntil(done: () -> Boolean) {
        // Polls every 5 ms for up to 5 s, idling the main looper each round so posted UI updates
        // run. On timeout it returns quietly and the caller's assert reports the failure.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun Activity.view(id: Int): View = requireViewById(id)
    private fun Activity.size(id: Int) = view(id).layoutParams.let { it.width to it.height }

    @Test
    fun okThenSaveCopiesTheTakeIntoTheGallery() {
        val page = result()
        page.view(R.id.resultVioceOk).performClick()
        // OK finishes the result page instead of leaving it under the share page.
        assertTrue(page.isFinishing)
        val next = nextStarted()!!
        assertEquals(take.path to true, next.getStringExtra("path") to next.getBooleanExtra("isVideo", false))
        val share = launch<ShareActivity>(next)
        share.view(R.id.shareSaveLayout).performClick()
        idleUntil { shows(share, "Saved") }
        assertTrue(shows(share, "Saved"))
        // The copy keeps the take's file name under the app's video directory.
        val saved = File(Constant.VIDEO_FILE_PATH, take.name)
        assertArrayEquals(bytes, saved.readBytes())
        // single() fails on zero or several scan broadcasts, so exactly one scan request must be
        // sent, and it must be for the copy.
        val scan = shadowOf(app).broadcastIntents.single { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        assertEquals(Uri.fromFile(saved), scan.data)
    }

    @Test
    fun resultPlaysTheTakeAndOffersPlayAgainWhenItEnds() {
        val page = result()
        val video = shadowOf(page.requireViewById<VideoView>(R.id.resultVideoView))
        assertEquals(Uri.fromFile(take).toString(), video.videoURIString)
        val mp = player()
        // The test plays the platform's part, handing the prepared shadow player to the view's
        // listeners.
        video.onPreparedListener.onPrepared(mp)
        assertTrue(mp.isPlaying)
        video.onCompletionListener.onCompletion(mp)
        // When playback completes the play icon appears; tapping it restarts the same player and
        // hides the icon.
        val play = page.view(R.id.resultPlayViewIv)
        assertEquals(View.VISIBLE, play.visibility)
        play.performClick()
        assertTrue(mp.isPlaying)
        assertEquals(View.GONE, play.visibility)
    }

    @Test
    fun errorBannerShowsTheTextAndEveryExitFinishes() {
        val failed = result(error = "Unable to recognize your speech.")
        assertEquals(View.VISIBLE, failed.view(R.id.resultFailViewLayout).visibility)
        assertEquals("Unable to recognize your speech.", failed.requireViewById<TextView>(R.id.resultFailViewTv).text)
        failed.view(R.id.resultFailViewIv).performClick()
        // Each result() call starts from a fresh home screen, so the three pages close
        // independently: through the banner icon, through resultBlack and through the back key.
        val fine = result()
        assertEquals(View.GONE, fine.view(R.id.resultFailViewLayout).visibility)
        fine.view(R.id.resultBlack).performClick()
        val backed = result().apply { onBackPressed() }
        for (page in listOf(failed, fine, backed)) {
            assertTrue(page.isFinishing)
            assertEquals(R.anim.alpha_normal, shadowOf(page).pendingTransitionExitAnimationResourceId)
        }
    }

    @Test
    fun playersAreSizedForVideoAndForCelebmoji() {
        // 900 x 1920 px screen: the 720:1280 video is 1080 wide, shifted 90 px left to centre it.
        val video = result(isVideo = true)
        assertEquals(1080 to 1920, video.size(R.id.resultVideoMainViewLayout))
        assertEquals(-90, (video.view(R.id.resultVideoMainViewLayout).layoutParams as MarginLayoutParams).leftMargin)
        assertEquals(1080 to 1920, video.size(R.id.resultVideoView))
        val moji = result(isVideo = false)
        // The non-video result fills a 900 by 900 square as wide as the screen, plays in
        // resultVideozView and hides the main VideoView.
        assertEquals(900 to 900, moji.size(R.id.resultVideo2ViewLayout))
        assertEquals(View.GONE, moji.view(R.id.resultVideoView).visibility)
        assertEquals(Uri.fromFile(take).toString(), shadowOf(moji.requireViewById<VideoView>(R.id.resultVideozView)).videoURIString)
        // The share preview keeps the 720:1280 shape at 1200 px tall, so it is 1200 × 720 / 1280 =
        // 675 wide; a non-video share is again 900 square.
        assertEquals(675 to 1200, share(isVideo = true).size(R.id.shareVideoViewLayout))
        assertEquals(900 to 900, share(isVideo = false).size(R.id.shareVideoViewLayout))
    }

    @Test
    fun shareShowsProgressSendsThroughTheManifestProviderAndReportsAFailedSave() {
        val screen = share()
        // After seekTo the shadow view reports 1500 ms as its position, and it reports 3000 ms as
        // its duration; these feed the progress bar once a second of time has run.
        val video = shadowOf(screen.requireViewById<VideoView>(R.id.shareVideoView).apply { seekTo(1500) })
        video.setDuration(3000)
        val mp = player()
        video.onPreparedListener.onPrepared(mp)
        assertTrue(mp.isPlaying && mp.isLooping)
        advance(1000)
        val bar = screen.requireViewById<ProgressBar>(R.id.shareProgressBar)
        assertEquals(1500 to 3000, bar.progress to bar.max)

        // With no activity handling ACTION_SEND for video, nothing is started and the page shows a
        // message instead.
        screen.view(R.id.sharetoLayout).performClick()
        assertNull(nextStarted())
        assertTrue(shows(screen, "Message Not Installed"))
        val taker = ComponentName("org.example.messenger", "org.example.messenger.Send")
        shadowOf(app.packageManager).addActivityIfNotPresent(taker)
        shadowOf(app.packageManager).addIntentFilterForActivity(taker,
            IntentFilter(Intent.ACTION_SEND, "video/*").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        screen.view(R.id.sharetoLayout).performClick()
        // The send intent arrives wrapped in a chooser's EXTRA_INTENT.
        val send = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The authority is read from the FileProvider entry in the manifest, so the expected URI
        // follows whatever the app declares.
        val authority = app.packageManager.getProviderInfo(ComponentName(app, FileProvider::class.java), 0).authority
        assertEquals(FileProvider.getUriForFile(app, authority, take) to "video/mp4",
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) to send.type)
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Before Android N the file itself goes in the stream extra.
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to M for one click and restored in finally, so a failing click cannot
        // leave later tests on the wrong level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.M)
        try {
            screen.view(R.id.sharetoLayout).performClick()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        val old = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.fromFile(take), old.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // With the take gone from disk the copy fails and the page reports it.
        take.delete()
        screen.view(R.id.shareSaveLayout).performClick()
        idleUntil { shows(screen, "Failed to save") }
        assertTrue(shows(screen, "Failed to save"))
    }
}
