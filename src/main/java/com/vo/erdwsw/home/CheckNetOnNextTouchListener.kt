/*
 * A single shared touch listener that returns false, so it never consumes touch events and normal
 * view handling continues.
 */
package com.vo.erdwsw.home

import android.view.MotionEvent
import android.view.View

object CheckNetOnNextTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return false
    }
}
