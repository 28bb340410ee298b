/*
 * Disables targetView, calls switchCamera() on the activity's mCameraRenderer, and re-enables
 * targetView after delayMillis.
 */
package com.vo.erdwsw.home

import android.view.View

class SwitchCameraClickListener(private val targetView: View, private val delayMillis: Long,private val activity: HomeActivity) :View.OnClickListener {
    override fun onClick(v: View?) {
        //Prevent Multiple Clicks
        targetView.isClickable = false
        // mCameraRenderer must be non-null here, or the !! throws.
        activity.mCameraRenderer!!.switchCamera()

        targetView.postDelayed({
            //Re-enable Click Events
            targetView.isClickable = true
        }, delayMillis)

    }

}
