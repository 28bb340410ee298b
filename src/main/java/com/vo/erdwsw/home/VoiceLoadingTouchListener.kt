/*
 * Singleton touch listener returning false, so each touch passes to the view.
 */
package com.vo.erdwsw.home

import android.view.MotionEvent
import android.view.View

object VoiceLoadingTouchListener : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean = false
}
