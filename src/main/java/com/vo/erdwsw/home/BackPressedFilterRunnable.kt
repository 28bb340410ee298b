/*
 * Hides the filter list. mRvFilter slides down 116 dp over 500 ms and is set GONE when the slide
 * ends, while mClOperationView fades in over the same 500 ms.
 */
package com.vo.erdwsw.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.vo.erdwsw.R
import com.vo.erdwsw.base.utils.DisplayUtil

class BackPressedFilterRunnable(private val activity: HomeActivity) : Runnable{
    override fun run() {
        // Only the end value is given, so the slide starts from the list's current translationY.
        val translate =
            ObjectAnimator.ofFloat(activity.findViewById<RecyclerView>(R.id.mRvFilter), "translationY",DisplayUtil.dpToPx(116f))
        translate.duration = 500
        translate.start()
        translate.addListener(object : AnimatorListenerAdapter() {
            // GONE is set only once the slide ends, so the list stays visible while it moves.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                activity.findViewById<RecyclerView>(R.id.mRvFilter).visibility = View.GONE
            }
        })
        val fadeIn: ObjectAnimator =
            ObjectAnimator.ofFloat(activity.findViewById<ConstraintLayout>(R.id.mClOperationView), "alpha", 0f, 1f)
        // The durations are equal, so the fade and the slide finish together.
        fadeIn.duration = 500
        fadeIn.start()
    }
}
