/*
 * Singleton click listener whose onClick ignores every click on the view.
 */
package com.vo.erdwsw.home

import android.view.View

object VoiceLoadingClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
