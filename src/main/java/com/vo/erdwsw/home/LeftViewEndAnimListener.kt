/*
 * Runs when the tab strip has slid back and puts the home screen into video mode: isVideo becomes
 * true, the video tab is highlighted, and the three bottom buttons get their video icons. It then
 * shows or hides the no-effect switch and the pro badge, and fades the GL cover view from opaque
 * to clear over 500 ms. When that fade ends, the cover is hidden and isAnimVideoCelebmoji is
 * cleared, which marks the tab switch as finished.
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

class LeftViewEndAnimListener(private val parent: LeftViewAnimListener) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        parent.activity.isVideo = true
        parent.activity.findViewById<TextView>(R.id.mTabVideo).setTextColor(Color.WHITE)
        parent.activity.findViewById<TextView>(R.id.mTabCelebmoji).setTextColor(Color.parseColor("#99f5f5f5"))
        parent.activity.findViewById<ImageButton>(R.id.homeAvatarIv).setImageResource(R.mipmap.vo_cam_avatar)
        parent.activity.findViewById<ImageButton>(R.id.homeImageIv).setImageResource(R.mipmap.vo_cam_livephoto)
        parent.activity.findViewById<ImageButton>(R.id.homeCartoonIv).setImageResource(R.mipmap.vo_cam_fliter)

        // With isVideo true, the switch is shown only when no live photo is active.
        if (parent.activity.isVideo) {
            if (parent.activity.isLivePhoto) {
                parent.activity.findViewById<SwitchCompat>(R.id.swNoeffect).visibility = View.GONE
            } else {
                parent.activity.findViewById<SwitchCompat>(R.id.swNoeffect).visibility = View.VISIBLE
            }
        } else {
            parent.activity.findViewById<SwitchCompat>(R.id.swNoeffect).visibility = View.GONE
        }

        // The pro badge on the live-photo button shows only for non-subscribers, matching
        // LeftViewClickListener, where subscribers skip the upgrade dialog.
        if (SaveUtils.getData(parent.activity, "is_sub_vc") == "1") {
            parent.activity.findViewById<ImageView>(R.id.homelivephotoProIv).visibility = View.GONE
        } else {

            if (parent.activity.isVideo) {
                parent.activity.findViewById<ImageView>(R.id.homelivephotoProIv).visibility = View.VISIBLE
            } else {
                parent.activity.findViewById<ImageView>(R.id.homelivephotoProIv).visibility = View.GONE
            }
        }


        // The cover must be visible before its fade starts, or the alpha animation would run on a
        // hidden view.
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
