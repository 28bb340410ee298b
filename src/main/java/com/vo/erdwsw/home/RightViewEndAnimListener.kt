/*
 * Runs when the tab strip has slid left and puts the home screen into Celebmoji mode: isVideo
 * becomes false, the Celebmoji tab is highlighted, the image button gets the background icon, and
 * the no-effect switch is hidden. The GL cover view is then faded from opaque to clear over 500
 * ms. After the fade it is hidden and isAnimVideoCelebmoji is cleared, marking the switch as done.
 */
package com.vo.erdwsw.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.vo.erdwsw.R
import com.vo.erdwsw.base.data.SaveUtils

class RightViewEndAnimListener(private val parent: RightViewAnimListener) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        parent.activity.isVideo = false
        parent.activity.findViewById<TextView>(R.id.mTabVideo).setTextColor(Color.parseColor("#99f5f5f5"))
        parent.activity.findViewById<TextView>(R.id.mTabCelebmoji).setTextColor(Color.WHITE)

        // Because isVideo was just set to false, the pro badge ends up hidden for subscribers and
        // non-subscribers alike.
        if (SaveUtils.getData(parent.activity, "is_sub_vc") == "1") {
            parent.activity.findViewById<ImageView>(R.id.homelivephotoProIv).visibility = View.GONE
        } else {

            if (parent.activity.isVideo) {
                parent.activity.findViewById<ImageView>(R.id.homelivephotoProIv).visibility = View.VISIBLE
            } else {
                parent.activity.findViewById<ImageView>(R.id.homelivephotoProIv).visibility = View.GONE
            }
        }

        parent.activity.findViewById<ImageButton>(R.id.homeAvatarIv).setImageResource(R.mipmap.vo_cam_avatar)
        parent.activity.findViewById<ImageButton>(R.id.homeImageIv).setImageResource(R.mipmap.vo_cam_background)
        parent.activity.findViewById<ImageButton>(R.id.homeCartoonIv).setImageResource(R.mipmap.vo_cam_fliter)

        parent.activity.findViewById<SwitchCompat>(R.id.swNoeffect).visibility = View.GONE

        // The cover is made visible before fading and is set to GONE again in the end callback so
        // it stops drawing.
        parent.activity.findViewById<View>(R.id.mGlSurfaceAnimView).visibility = View.VISIBLE
        ObjectAnimator.ofFloat(parent.activity.findViewById<View>(R.id.mGlSurfaceAnimView), "alpha", 1F, 0F).apply {
            duration = 500
        }.run {
            start()

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    parent.activity.findViewById<View>(R.id.mGlSurfaceAnimView).visibility = View.GONE
                    parent.activity.isAnimVideoCelebmoji = false
                }
            })
        }


    }
}
