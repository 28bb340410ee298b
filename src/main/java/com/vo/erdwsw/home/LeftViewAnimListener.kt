/*
 * Completes the switch to the video tab after the first animation ends. The renderer is set to
 * four faces, the GL surface is rebuilt, an effect and the beauty background bundle are selected,
 * and the tab strip slides back to x=0 over 500 ms. The live-photo and no-effect flags on
 * HomeActivity choose the effect and whether the round capture thumbnail loads from
 * livephotoLuzipath. LeftViewEndAnimListener is chained onto the slide, and the image button gets
 * a LeftViewClickListener.
 */
package com.vo.erdwsw.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.faceunity.entity.Effect
import com.vo.erdwsw.R

class LeftViewAnimListener(val activity: HomeActivity) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.mFURenderer!!.setMaxFaces(4)
        activity.initGlSurfaceView()


        // With no-effect on and no live photo, a plain "none" effect replaces the current one;
        // with it off and no live photo, the renderer's current effect is left as it is.
        if (activity.swNoeffectState) {// 如果没有效果

            if (activity.isLivePhoto) {
                activity.mFURenderer!!.onEffectSelected(activity.mLvPhotoPositionEffect)

                Glide.with(activity)
                        .load(activity.livephotoLuzipath)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(activity.findViewById<ImageView>(R.id.mTakePicBgIv))
            } else {
                activity.mFURenderer!!.onEffectSelected(Effect("none", R.mipmap.vo_effects_normal_selected, "", 1, 0, 0))
            }
        } else {

            if (activity.isLivePhoto) {
                activity.mFURenderer!!.onEffectSelected(activity.mLvPhotoPositionEffect)

                Glide.with(activity)
                        .load(activity.livephotoLuzipath)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(activity.findViewById<ImageView>(R.id.mTakePicBgIv))
            }

        }

        activity.mBgPath = "effect/segment/face_beautification.bundle"
        activity.mFURenderer!!.onBackgroundSelected(activity.mBgPath, 1)

        ObjectAnimator.ofFloat(activity.findViewById<LinearLayout>(R.id.mTabLayout), "translationX", 0F).apply {
            duration = 500
        }.run {
            start()

            // The listener is added after start(), and it still gets the end callback because the
            // 500 ms animation cannot finish within this call.
            addListener(LeftViewEndAnimListener(this@LeftViewAnimListener))
        }


        val homeImageIv = activity.findViewById<ImageButton>(R.id.homeImageIv)
        homeImageIv.setOnClickListener(LeftViewClickListener(homeImageIv, 2000, this))
    }
}
