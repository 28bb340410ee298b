/*
 * Handles a tap by disabling targetView, calling PageJumpUtil.jumpAccessAllActivityFromBottom with
 * the activity, and re-enabling targetView after delayMillis.
 */
package com.vo.erdwsw.home

import android.view.View

import com.vo.erdwsw.base.utils.PageJumpUtil

class AccessAllClickListener(private val targetView: View, private val delayMillis: Long, private val activity: HomeActivity): View.OnClickListener {

    override fun onClick(v: View?) {
        //Prevent Multiple Clicks
        targetView.isClickable = false
            PageJumpUtil.jumpAccessAllActivityFromBottom(activity)
        // The re-enable callback is posted on targetView, which may differ from the tapped view v.
        targetView.postDelayed({
            //Re-enable Click Events
            targetView.isClickable = true
        }, delayMillis)
    }
}
