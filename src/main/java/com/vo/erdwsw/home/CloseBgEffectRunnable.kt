/*
 * Slides the background view layout down by 300 dp over 500 ms while fading the operation view in
 * from transparent to opaque over the same time. When the slide ends,
 * CloseBgEffectAnimatorListener hides the layout.
 */
package com.vo.erdwsw.home

import android.animation.ObjectAnimator
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.vo.erdwsw.R
import com.vo.erdwsw.base.utils.DisplayUtil

internal class CloseBgEffectRunnable(val activity: HomeActivity) :
    Runnable {
    override fun run() {
        // Given one value, ofFloat animates translationY from the layout's current value to 300
        // dp.
        ObjectAnimator.ofFloat(
            activity.findViewById<RelativeLayout>(R.id.rvBgViewLayout),
            "translationY",
            DisplayUtil.dpToPx(300f)
        ).apply {
            duration = 500
            start()
            // Added after start(), but the end callback still fires when the 500 ms run finishes.
            addListener(
                CloseBgEffectAnimatorListener(
                    this@CloseBgEffectRunnable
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
