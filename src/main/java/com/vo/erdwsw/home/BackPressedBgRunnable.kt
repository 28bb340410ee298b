/*
 * Runs two 500 ms animations at once: rvBgViewLayout slides down while mClOperationView fades in
 * from fully transparent.
 */
package com.vo.erdwsw.home

import android.animation.ObjectAnimator
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.vo.erdwsw.R
import com.vo.erdwsw.base.utils.DisplayUtil

/**
 * 关闭背景页面
 */
class BackPressedBgRunnable(val activity: HomeActivity) :Runnable {
    override fun run() {
        // Only an end value is given, so translationY animates from its current value to 300 dp
        // converted to pixels.
        val translate =
            ObjectAnimator.ofFloat(activity.findViewById<RelativeLayout>(R.id.rvBgViewLayout), "translationY",DisplayUtil.dpToPx(300f))
        translate.duration = 500
        translate.start()
        // BackPressedAnimatorListener receives this runnable and is attached right after start()
        // within the same call.
        translate.addListener(BackPressedAnimatorListener(this))
        val fadeIn: ObjectAnimator =
            ObjectAnimator.ofFloat(activity.findViewById<ConstraintLayout>(R.id.mClOperationView), "alpha", 0f, 1f)
        fadeIn.duration = 500
        fadeIn.start()
    }
}
