/*
 * Disables targetView, calls activity.showFilterView(), and re-enables targetView after
 * delayMillis through a callback posted on targetView.
 */
package com.vo.erdwsw.home

import android.view.View

class FilterClickListener(val targetView: View, private val delayMillis: Long, private val activity: HomeActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        //Prevent Multiple Clicks
        targetView.isClickable = false
        activity.showFilterView()
        targetView.postDelayed({
            //Re-enable Click Events
            targetView.isClickable = true
        }, delayMillis)
    }
}
