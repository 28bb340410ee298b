/*
 * Disables targetView, calls activity.setTableLeftView(), then re-enables targetView after
 * delayMillis through a callback posted on targetView.
 */
package com.vo.erdwsw.home

import android.view.View

class TableLeftClickListener(private val targetView: View, private val delayMillis: Long, val activity: HomeActivity
) : View.OnClickListener{
    override fun onClick(v: View?) {
        //Prevent Multiple Clicks
        targetView.isClickable = false
        activity.setTableLeftView()

        targetView.postDelayed({
            //Re-enable Click Events
            targetView.isClickable = true
        }, delayMillis)
    }
}
