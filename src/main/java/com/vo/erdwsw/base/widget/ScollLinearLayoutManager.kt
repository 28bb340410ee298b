package com.vo.erdwsw.base.widget

import android.content.Context
import android.util.DisplayMetrics

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager whose smooth scrolls take (setSpeedSlow value) / density ms per pixel,
 * e.g. 25 at density 2.5 is 10 ms per pixel, so a carousel drifts rather than jumps.
 */
class ScollLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    private var slowness = 25f

    fun setSpeedSlow(speed: Float) {
        slowness = speed
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        // A new scroller is built on each call, so every scroll uses the slowness current at that
        // moment.
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // This is milliseconds per pixel, so a larger value scrolls slower. For example,
                // 10 ms per pixel makes a 300 px scroll take 3 s.
                return slowness / displayMetrics.density
            }
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
