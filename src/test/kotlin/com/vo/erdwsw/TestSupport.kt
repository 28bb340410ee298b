package com.vo.erdwsw

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.vo.erdwsw.base.data.SaveUtils
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Shared by the tests: Rx time under the test's control, permissions, stored flags, navigation. */
object TestSupport {
    /**
     * Rx time moves only when advance() is called.
     */
    val rxTime = TestScheduler()

    /** Rx timers (splash, polling) run on [rxTime]; call from @Before. */
    fun controlRxTime() {
        // Only the computation scheduler is replaced; timers on other schedulers keep real time.
        RxJavaPlugins.setComputationSchedulerHandler { rxTime }
    }

    /**
     * Also removes the scheduler handler set by controlRxTime().
     */
    fun reset() = RxJavaPlugins.reset()

    /** Moves Rx time and the main looper's clock on by [ms], running what falls due. */
    fun advance(ms: Long) {
        rxTime.advanceTimeBy(ms, TimeUnit.MILLISECONDS)
        // Moves the looper clock, then idle() runs tasks posted by what just ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        shadowOf(Looper.getMainLooper()).idle()
    }

    val app get() = RuntimeEnvironment.getApplication()

    fun grantAll() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    fun save(key: String, value: String) = SaveUtils.saveData(app, key, value)

    fun stored(key: String): String? = SaveUtils.getData(app, key)

    /** The next activity the app asked to start, or null. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** Starts the activity an intent names, as the host would. */
    fun <T : Activity> launch(intent: Intent): T {
        // An activity that is not a T fails with ClassCastException at the call site.
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
}
