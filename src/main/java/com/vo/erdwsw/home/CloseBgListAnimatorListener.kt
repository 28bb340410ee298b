/*
 * Hides the filter list when the slide-down started by CloseBgListRunnable ends, so the list
 * leaves the layout instead of staying shifted.
 */
package com.vo.erdwsw.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vo.erdwsw.R

internal class CloseBgListAnimatorListener(private val owner: CloseBgListRunnable) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator?) {
        super.onAnimationEnd(animation)
        owner.activity.findViewById<RecyclerView>(R.id.mRvFilter)!!.visibility =
            View.GONE
    }
}
