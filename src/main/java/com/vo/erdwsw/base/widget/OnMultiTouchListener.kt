package com.vo.erdwsw.base.widget

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View

/**
 * Tells one tap from two: a second tap within DOUBLE_CLICK_TIMEOUT ms of the first gives
 * doubleClick, otherwise oneClick follows once the timeout has passed. The view's touches are
 * consumed.
 */
open class OnMultiTouchListener(private val callBack: MyClickCallBack) : View.OnTouchListener {
    /**
     * The main looper makes oneClick run on the UI thread, whatever thread builds the listener.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var clickCount = 0
    private val oneClickRunnable = Runnable {
        clickCount = 0
        callBack.oneClick()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            clickCount++
            if (clickCount == 1) {
                // The first up only schedules oneClick. A second up within the timeout cancels it
                // and reports a double tap instead.
                handler.postDelayed(oneClickRunnable, DOUBLE_CLICK_TIMEOUT)
            } else {
                handler.removeCallbacks(oneClickRunnable)
                clickCount = 0
                callBack.doubleClick()
            }
        }
        // Returning true consumes every event, so the view's own click and long-click handling
        // never run.
        return true
    }

    interface MyClickCallBack {
        fun oneClick()
        fun doubleClick()
    }

    companion object {
        const val DOUBLE_CLICK_TIMEOUT = 300L
    }
}
