/*
 * Disables targetView, calls activity.setTableRightView(), then re-enables targetView after
 * delayMillis through a callback posted on targetView.
 */
package com.vo.erdwsw.home

import android.view.View

class TableRightClickListener(private val targetView: View, private val delayMillis: Long, val activity: HomeActivity) :View.OnClickListener {
    override fun onClick(v: View?) {
        //Prevent Multiple Clicks
        targetView.isClickable = false
        activity.setTableRightView()

        targetView.postDelayed({
            //Re-enable Click Events
            targetView.isClickable = true
        }, delayMillis)
    }

}
