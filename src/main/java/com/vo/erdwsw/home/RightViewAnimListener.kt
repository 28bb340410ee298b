/*
 * Completes the switch to the Celebmoji tab after the first animation ends. The renderer tracks
 * one face, the GL surface is updated, and the stored animoji effect is applied. The background
 * bundle path is built from the chosen background item or falls back to a default. The tab strip
 * then slides left by half its width over 500 ms, after which RightViewEndAnimListener runs. The
 * image button is rebound so a tap opens the background picker.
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
import com.vo.erdwsw.R

class RightViewAnimListener(val activity: HomeActivity) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.mFURenderer!!.setMaxFaces(1)
        activity.updateGlSurfaceView()
        activity.mFURenderer!!.onEffectSelected(activity.mAnimojiPositionEffect)

        if (activity.isLivePhoto) {
            // The value "0" selects the bundled default picture; any other value is loaded as a
            // path.
            if (activity.mojiLuzipath == "0") { //默认显示到moji
                Glide.with(activity)
                        .load(R.mipmap.facemoji_obama_animoji)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(activity.findViewById<ImageView>(R.id.mTakePicBgIv))
            } else {
                Glide.with(activity)
                        .load(activity.mojiLuzipath)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(activity.findViewById<ImageView>(R.id.mTakePicBgIv))
            }
        }

        if (activity.mBgPositionEff != null) {
            // For example, zipfolder "a/" and res_name "b" give "a/b.bundle", because the parts
            // are joined with no separator added.
            activity.mBgPath = activity.mBgPositionEff!!.zipfolder + activity.mBgPositionEff!!.res_name + ".bundle"
        } else {
            activity.mBgPath = "effect/segment/bg_animoji_color_default.bundle"
        }
        activity.mFURenderer!!.onBackgroundSelected(activity.mBgPath, 0)

        ObjectAnimator.ofFloat(activity.findViewById<LinearLayout>(R.id.mTabLayout), "translationX", -(activity.tabLayoutWidth / 2).toFloat()).apply {
            duration = 500
        }.run {
            start()

            addListener(RightViewEndAnimListener(this@RightViewAnimListener))
        }


        val homeImageIv = activity.findViewById<ImageButton>(R.id.homeImageIv)
        homeImageIv.setOnClickListener(RightViewClickListener(homeImageIv, 2000, this))

    }
}
