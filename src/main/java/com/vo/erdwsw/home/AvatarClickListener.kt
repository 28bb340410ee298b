/*
 * Handles an avatar tap. It disables targetView, stores has_new_tip as "true" and hides
 * homeAvatarNewIv, jumps with the activity's mAnimojiResId, and re-enables targetView after
 * delayMillis.
 */
package com.vo.erdwsw.home

import android.view.View
import android.widget.ImageView

import com.vo.erdwsw.R
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.utils.PageJumpUtil

class AvatarClickListener (private val targetView: View, private val delayMillis: Long, private val activity: HomeActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        //Prevent Multiple Clicks
        targetView.isClickable = false
            //点击后隐藏红点
            SaveUtils.saveData(activity, "has_new_tip", "true")
            // The view is looked up again on each tap. The saved flag and the hidden view both
            // change before the jump is called.
            val homeAvatarNewIv = activity.findViewById<ImageView>(R.id.homeAvatarNewIv)
            homeAvatarNewIv.visibility = View.GONE
            //跳转avatar页面
            PageJumpUtil.jumpAvatarActivity(activity, activity.mAnimojiResId)

        targetView.postDelayed({
            //Re-enable Click Events
            targetView.isClickable = true
        }, delayMillis)
    }
}
