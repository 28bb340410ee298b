/*
 * Opens the background picker on tap, then blocks further taps on the view until delayMillis has
 * passed.
 */
package com.vo.erdwsw.home

import android.view.View

class RightViewClickListener(private val clickedView: View, private val delayMillis: Long, private val parent: RightViewAnimListener) : View.OnClickListener{

    override fun onClick(view: View) {
        clickedView.isClickable = false
        parent.activity.showBgViewLayout()

        clickedView.postDelayed({
            clickedView.isClickable = true
        }, delayMillis)


    }
}
