/*
 * Singleton touch listener returning false, so the view handles each touch itself.
 */
package com.vo.erdwsw.home

import android.view.MotionEvent
import android.view.View

object BgLayoutTouchListener : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean = false
}
