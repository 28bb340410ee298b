/*
 * Hides the background view layout once an animation ends, looking it up through the owner's
 * activity at that moment.
 */
package com.vo.erdwsw.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.RelativeLayout
import com.vo.erdwsw.R

class BackPressedAnimatorListener(private val owner: BackPressedBgRunnable) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        owner.activity.findViewById<RelativeLayout>(R.id.rvBgViewLayout)!!.visibility =
            View.GONE
    }
}
