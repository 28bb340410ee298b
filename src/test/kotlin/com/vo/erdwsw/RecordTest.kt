package com.vo.erdwsw

import android.content.Intent
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.vo.erdwsw.TestSupport.advance
import com.vo.erdwsw.TestSupport.nextStarted
import com.vo.erdwsw.base.data.event.LivePhotoEvent
import com.vo.erdwsw.base.data.model.LivePhotoRealm
import com.vo.erdwsw.base.utils.PCMEncoder
import com.vo.erdwsw.base.utils.PcmToWavUtil
import com.vo.erdwsw.base.utils.RealmUtil
import com.vo.erdwsw.base.utils.Wav2PcmUtil
import com.vo.erdwsw.home.HomeActivity
import com.vo.erdwsw.home.ResultActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

/**
 * The host's MediaExtractor reads no files, only tracks registered with it. A device's extractor
 * reads the AAC (ADTS) file the voice step writes; this stands for it by registering that file's
 * own bytes as the AAC track when the app opens it.
 */
@Implements(MediaExtractor::class)
class AacFileExtractor : ShadowMediaExtractor() {
    /**
     * The host extractor knows only registered tracks, so the file's own bytes are registered as a
     * 16 kHz mono AAC track.
     */
    @Implementation
    override fun setDataSource(path: String) {
        if (path.endsWith(".aac")) {
            addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1), File(path).readBytes())
        }
        // This comes after addTrack, because super looks the path up among the registered tracks.
        super.setDataSource(path)
    }
}

/** A take from Home's record button (tap, speak, tap) to ResultActivity. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AacFileExtractor::class])
class RecordTest {
    /** Stands for the recorded video track: the host draws no frames (no GL context). */
    private val frames = ByteArray(4096) { (it * 7).toByte() }
    /**
     * The error the result screen receives when nothing was recognised.
     */
    private val unrecognised = "Unable to recognize your speech."

    @Before fun setUp() {
        TestSupport.controlRxTime()
        TestSupport.grantAll()
    }

    @After fun tearDown() {
        // heardText is static; clearing it keeps one test's speech out of the next.
        AudioConfig.heardText = null
        TestSupport.reset()
    }

    private fun HomeActivity.view(id: Int): View = findViewById<View>(id)!!
    private fun HomeActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** Idles the main looper until [done], while the app's encoders, recogniser and io thread run. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // Encoders, the recogniser and an io thread run on real threads. Idling the looper alone
        // cannot finish their work, so the loop sleeps 20 ms each time, with a 30 s wall-clock
        // limit.
        val end = System.nanoTime() + 30_000_000_000L
        while (!done()) {
            check(System.nanoTime() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Taps record with the microphone hearing [heard]; registers the new take's video track. */
    private fun start(home: HomeActivity, heard: String?): File {
        AudioConfig.heardText = heard
        val before = home.mVideoOutFile
        home.view(R.id.mTakePicBtn).performClick()
        // The take has begun once mVideoOutFile is a new file that exists.
        waitFor("the muxer") { home.mVideoOutFile.let { it != before && it!!.exists() } }
        val recorded = home.mVideoOutFile!!
        // Registering the video track lets the result step read the recorded file.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(recorded.path),
            MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 1280), frames)
        return recorded
    }

    /** The user comes back to Home from the result page. */
    private fun ActivityController<HomeActivity>.back() = pause().stop().restart().start().resume()

    /** Sign changes in a WAV's samples: twice a steady tone's frequency a second. */
    private fun crossings(wav: File): Int {
        // Skips the 44-byte WAV header and reads 16-bit little-endian samples. One second of a 500
        // Hz tone gives about 1000 crossings.
        val s = ByteBuffer.wrap(wav.readBytes(), 44, wav.length().toInt() - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        return (1 until s.limit()).count { (s[it - 1] < 0) != (s[it] < 0) }
    }

    /** After 3 s of the take, taps stop; the screen started next (after the voice step, if any). */
    private fun stop(home: HomeActivity): Intent {
        // 3000 ms of timer time gives a 3 s take.
        advance(3000)
        home.view(R.id.mTakePicBtn).performClick()
        var next: Intent? = null
        // A take either opens the result at once or first shows the voice step's title.
        waitFor("the take's end") { next = nextStarted(); next != null || home.view(R.id.homeVioceChangeTitle).visibility == View.VISIBLE }
        if (next == null) {
            // 2500 ms of timer time lets the voice step finish and open the result.
            advance(2500)
            waitFor("the voice step") { next = nextStarted(); next != null }
        }
        assertEquals(ResultActivity::class.java.name, next!!.component!!.className)
        return next!!
    }

    @Test
    fun aTakeOpensTheResultWithTheVideoInTheChangedVoice() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        start(home, "Hello there. How are you?")
        assertEquals(View.VISIBLE, home.view(R.id.mTvSpeakEnglish).visibility)
        assertEquals("Speak English", home.text(R.id.mTvSpeakEnglish))
        assertEquals(View.GONE, home.view(R.id.mTabLayout).visibility)
        // The shown text joins the phrases with no space between them.
        waitFor("the speech shown") { home.text(R.id.recordInputText) == "Hello there.How are you?" }

        val result = stop(home)
        assertEquals("", result.getStringExtra("error"))
        assertTrue(result.getBooleanExtra("isVideo", false))
        val out = File(result.getStringExtra("path")!!)
        assertEquals(home.getExternalFilesDir("video"), out.parentFile)
        assertTrue(out.name, out.name.matches(Regex("video_\\d{8}_\\d{9}\\.mp4")))
        // The host's muxer writes samples as given: the video track's, then the changed voice's.
        val aac = File(home.getExternalFilesDir("aac"), "voicechanger_filter.aac").readBytes()
        // More than 7 bytes means more than the one ADTS header.
        assertTrue(aac.size > 7)
        assertArrayEquals(frames + aac, out.readBytes())
        // The default avatar's pitch 0.8 lowers the spoken voice and keeps its length.
        val wav = File(home.getExternalFilesDir("audio"), "voicechanger.wav")
        val changed = File(wav.parentFile, "voicechanger_filter.wav")
        assertEquals(wav.length(), changed.length())
        val ratio = crossings(changed).toDouble() / crossings(wav)
        // A pitch of 0.8 scales the crossings by about 0.8; 0.77 to 0.83 allows for rounding at
        // the edges.
        assertTrue("$ratio", ratio in 0.77..0.83)
        advance(2500)
        // With the extra 2500 ms and no second result, the voice step did not run again.
        assertNull("the voice step runs once per take", nextStarted())
    }

    @Test
    fun aTakeStartedBeforeTheSpeechSetupHasEndedIsHeard() {
        lateinit var home: HomeActivity
        // Home's background speech setup first reads a stored setting: holding the lock that
        // getSharedPreferences takes keeps the setup from ending until the take has begun.
        synchronized(Class.forName("android.app.ContextImpl")) {
            home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            start(home, "Hello there.")
            Thread.sleep(300)
            // The recogniser is still null while the lock is held, so this take began before the
            // speech setup ended.
            assertNull(home.mSpeechRecognizer)
        }
        waitFor("the speech shown") { home.text(R.id.recordInputText) == "Hello there." }
        assertEquals("", stop(home).getStringExtra("error"))
    }

    @Test
    fun changeVoiceShiftsThePitchKeepsTheLengthAndLeavesOtherTypes() {
        // Not set up: changeVoice is called without the activity's lifecycle.
        val home = Robolectric.buildActivity(HomeActivity::class.java).get()
        val changeVoice = HomeActivity::class.java.getDeclaredMethod("changeVoice",
            String::class.java, String::class.java, String::class.java).apply { isAccessible = true }
        val dir = TestSupport.app.cacheDir
        val wav = File(dir, "tone.wav")
        val out = File(dir, "changed.wav")
        // One second of a 500 Hz tone at 16 kHz: 16000 samples, 32000 bytes, amplitude 9000.
        val tone = ByteBuffer.allocate(32000).order(ByteOrder.LITTLE_ENDIAN)
            .apply { repeat(16000) { putShort((9000 * sin(2 * PI * 500 * it / 16000)).toInt().toShort()) } }.array()
        wav.writeBytes(PcmToWavUtil.wavHeader(tone.size.toLong(), 16000, 1) + tone)

        changeVoice.invoke(home, wav.path, out.path, "[{\"type_name\":\"pitch\",\"type_id\":1,\"type_scale_value\":1.0," +
            "\"type_param\":[{\"param_name\":\"pitch\",\"param_id\":1,\"param_value\":0.8}]}]")
        assertEquals(wav.length(), out.length())
        // 400 Hz over 1 s gives 800 sign changes; ±20 allows for the edges.
        assertEquals("500 Hz in, 400 Hz out", 800.0, crossings(out).toDouble(), 20.0)
        // An empty list and a type other than pitch both copy the input byte for byte.
        for (json in listOf("[]", "[{\"type_name\":\"echo\",\"type_param\":[{\"param_value\":0.5}]}]")) {
            changeVoice.invoke(home, wav.path, out.path, json)
            assertArrayEquals(json, wav.readBytes(), out.readBytes())
        }
        out.delete()
        changeVoice.invoke(home, File(dir, "missing.wav").path, out.path, "[]")
        assertFalse("unreadable input writes nothing", out.exists())
    }

    @Test
    fun pcmWavAndAacConvertersKeepTheSamples() {
        val dir = TestSupport.app.cacheDir
        val pcm = File(dir, "in.pcm")
        val wav = File(dir, "in.wav")
        val back = File(dir, "back.pcm")
        val aac = File(dir, "out.aac")
        // 8000 samples at 16 kHz is 0.5 s, or 16000 bytes.
        val data = ByteBuffer.allocate(16000).order(ByteOrder.LITTLE_ENDIAN)
            .apply { repeat(8000) { putShort((9000 * sin(it * 0.07)).toInt().toShort()) } }.array()
        pcm.writeBytes(data)

        PcmToWavUtil(16000, 1).pcmToWav(pcm.path, wav.path, 1)
        val header = ByteBuffer.wrap(wav.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(wav.readBytes(), 0, 4))
        // The RIFF size is 36 + data bytes. The byte rate 32000 is 16000 Hz × 1 channel × 2 bytes,
        // and the data size sits at offset 40.
        assertEquals(36 + data.size, header.getInt(4))
        assertEquals(16000, header.getInt(24))
        assertEquals(32000, header.getInt(28))
        assertEquals(data.size, header.getInt(40))

        val format = Wav2PcmUtil.audio2Pcm(wav.path, back.path)!!
        assertEquals(16000, format.getInteger(MediaFormat.KEY_SAMPLE_RATE))
        assertEquals(1, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT))
        assertArrayEquals(data, back.readBytes())
        // A file without a WAV header gives null.
        assertNull("raw PCM is no WAV", Wav2PcmUtil.audio2Pcm(pcm.path, File(dir, "x.pcm").path))

        // ADTS frames, AAC-LC 16 kHz mono, each length leading to the next; the host's codec
        // passes samples through, so the payloads are the PCM.
        PCMEncoder(64000, 16000, 1).encode(back, aac)
        val bytes = aac.readBytes()
        val payload = ByteArrayOutputStream()
        var at = 0
        while (at < bytes.size) {
            val b = IntArray(6) { bytes[at + it].toInt() and 0xFF }
            // 0xFFF1 is the ADTS sync word with MPEG-4 and no CRC, so each header is 7 bytes.
            assertEquals(0xFFF1, (b[0] shl 8) or b[1])
            // Profile bits 01 (AAC-LC), sampling index 8 (16 kHz), channel high bit 0.
            assertEquals(0x60, b[2])
            // The low channel bits 01 give one channel.
            assertEquals(0x40, b[3] and 0xC0)
            // The 13-bit frame length includes the 7-byte header.
            val length = ((b[3] and 3) shl 11) or (b[4] shl 3) or (b[5] shr 5)
            payload.write(bytes, at + 7, length - 7)
            at += length
        }
        // The frames must end exactly at the end of the file.
        assertEquals(bytes.size, at)
        assertArrayEquals(data, payload.toByteArray())
    }

    @Test
    fun noSpeechOfflineAndLivePhotoTakesOpenTheRecordedFile() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()

        var recorded = start(home, null)
        var result = stop(home)
        assertEquals(recorded.path, result.getStringExtra("path"))
        // With no speech heard, the result opens the recorded file, carrying the unrecognised
        // error.
        assertEquals(unrecognised, result.getStringExtra("error"))
        controller.back()

        val cm = home.getSystemService(ConnectivityManager::class.java)!!
        @Suppress("DEPRECATION") val online = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        recorded = start(home, "Hello there.")
        result = stop(home)
        assertEquals(recorded.path, result.getStringExtra("path"))
        assertEquals(unrecognised, result.getStringExtra("error"))
        // Offline, nothing is recognised: the shown text stays empty and the result gets the same
        // error.
        assertEquals("offline nothing is recognised", "", home.text(R.id.recordInputText))
        controller.back()
        shadowOf(cm).setActiveNetworkInfo(online)

        val photo = LivePhotoRealm().apply { res_id = "lp1"; res_name = "live_one"; zipfolder = "${home.cacheDir}/lp1/" }
        RealmUtil.instant().executeTransaction { it.copyToRealmOrUpdate(photo) }
        File(photo.zipfolder, "live_one.json").apply { parentFile!!.mkdirs() }
            .writeBytes(home.assets.open("effect/animoji/facemoji_obama_animoji.json").readBytes())
        EventBus.getDefault().post(LivePhotoEvent("lp1"))
        recorded = start(home, "Hello there.")
        result = stop(home)
        assertEquals(recorded.path, result.getStringExtra("path"))
        assertEquals("", result.getStringExtra("error"))
        // With a live photo chosen in video mode, the take skips the voice step and opens the
        // recorded file.
        assertFalse("no take reached the converters", File(home.getExternalFilesDir("audio"), "voicechanger.wav").exists())
        controller.back()

        // Celebmoji with the live photo still chosen: the take is heard and voiced from its own words.
        home.view(R.id.mTabCelebmoji).performClick()
        HomeKit.idle(2000)
        assertFalse(home.isVideo)
        start(home, "Celebrities talk in funny voices.")
        result = stop(home)
        assertEquals("", result.getStringExtra("error"))
        // The voice text is SSML: each phrase follows a break for the pause before it, measured
        // from the take's start.
        assertEquals("<break time='200ms'/>Celebrities talk in funny voices.", home.mVoiceStringBuilder.toString())
    }

    @Test
    fun recognisedPhrasesBecomeSsmlWithTheirPauses() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val home = controller.get()
        start(home, "Hi there, my friend. Good day. How are you?")
        waitFor("the speech shown") { home.text(R.id.recordInputText) == "Hi there, my friend.Good day.How are you?" }
        // The stand-in hears the first phrase after 200 ms and leaves 300 ms between phrases. A
        // pause is shared by the clauses a comma splits, and a phrase with , or ? gets 10-50 ms more.
        val ssml = Regex("<break time='(\\d+)ms'/>Hi there<break time='(\\d+)ms'/> my friend\\." +
            "<break time='300ms'/>Good day\\.<break time='(\\d+)ms'/>How are you\\?")
        val breaks = ssml.matchEntire(home.mVoiceStringBuilder)!!.groupValues.drop(1).map { it.toInt() }
        // 200 ms before the first phrase is split over two clauses, 110 to 150 each with the
        // comma's extra. The question gets 300 plus 10 to 50.
        assertTrue(breaks.toString(), breaks[0] in 110..150 && breaks[1] in 110..150 && breaks[2] in 310..350)
        stop(home)
        // Each later take measures its pauses from its own start: its first phrase is again 200 ms in.
        for (heard in listOf("Good day.", "See you soon.")) {
            controller.back()
            start(home, heard)
            waitFor("the speech shown") { home.text(R.id.recordInputText) == heard }
            assertEquals("<break time='200ms'/>$heard", home.mVoiceStringBuilder.toString())
            stop(home)
        }
    }
}
