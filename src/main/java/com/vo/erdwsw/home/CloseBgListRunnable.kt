/*
 * Slides the filter list down by 116 dp over 500 ms while fading the operation view in from alpha
 * 0 to 1. CloseBgListAnimatorListener hides the list when the slide ends.
 */
package com.vo.erdwsw.home

import android.animation.ObjectAnimator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.vo.erdwsw.R
import com.vo.erdwsw.base.utils.DisplayUtil

internal class CloseBgListRunnable(val activity: HomeActivity) :
    Runnable {
    override fun run() {
        // With one end value, the slide starts from the list's current translationY, so a list
        // that is already shifted moves only the remaining distance.
        ObjectAnimator.ofFloat(
            activity.findViewById<RecyclerView>(R.id.mRvFilter),
            "translationY",
            DisplayUtil.dpToPx(116f)
        ).apply {
            duration = 500
            start()
            addListener(
                CloseBgListAnimatorListener(
                    this@CloseBgListRunnable
                )
            )
        }
        ObjectAnimator.ofFloat(
            activity.findViewById<ConstraintLayout>(R.id.mClOperationView),
            "alpha",
            0f,
            1f
        ).apply {
            duration = 500
            start()
        }
    }
}
