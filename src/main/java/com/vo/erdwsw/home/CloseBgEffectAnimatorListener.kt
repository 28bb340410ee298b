/*
 * Hides the background view layout when the slide-down started by CloseBgEffectRunnable ends, so
 * the layout no longer shows or takes space.
 */
package com.vo.erdwsw.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.RelativeLayout
import com.vo.erdwsw.R

internal class CloseBgEffectAnimatorListener(private val owner: CloseBgEffectRunnable) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        owner.activity.findViewById<RelativeLayout>(R.id.rvBgViewLayout)!!.visibility =
            View.GONE
    }
}
