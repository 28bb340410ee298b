package com.vo.erdwsw.base.activity

import android.os.SystemClock
import android.view.View

import androidx.appcompat.app.AppCompatActivity

/**
 * Common parent of the app's screens. Being an AppCompatActivity it is also the LifecycleOwner
 * that the rxlifecycle bindings and RxTimerUtil are given.
 */
open class BaseActivity : AppCompatActivity() {

    /**
     * Sets a click listener that ignores any click coming less than delayMillis after the last
     * accepted one, so a quick double tap runs onClick once.
     */
    fun View.setOnSingleClickListener(delayMillis: Long = 2000L, onClick: () -> Unit) {
        // Captured per call, so each view keeps its own last time. Ignored clicks don't restart
        // the wait.
        var lastClickTime: Long? = null
        setOnClickListener {
            // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
            // gap never goes backwards.
            val now = SystemClock.elapsedRealtime()
            val last = lastClickTime
            if (last == null || now - last >= delayMillis) {
                lastClickTime = now
                onClick.invoke()
            }
        }
    }
}
