/*
 * Handles taps on the live-photo button in video mode. Subscribers, whose saved is_sub_vc is "1",
 * open the live photo screen with the activity's mLivePhotoResId; others get a
 * PremiumFeatureDialog stored on the activity. The clicked view is made unclickable and re-enabled
 * after delayMillis to block repeated taps.
 */
package com.vo.erdwsw.home

import android.view.View
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.dialog.PremiumFeatureDialog
import com.vo.erdwsw.base.utils.PageJumpUtil

class LeftViewClickListener(private val clickedView: View, private val delayMillis: Long, private val parent: LeftViewAnimListener) : View.OnClickListener {


    override fun onClick(view: View) {
        clickedView.isClickable = false
        if (SaveUtils.getData(parent.activity, "is_sub_vc") == "1") {
            // 专业版
            PageJumpUtil.jumpLivePhotoActivity(parent.activity, parent.activity.mLivePhotoResId)
        } else {
            // 免费版：弹付费升级板块
            parent.activity.premiumFeatureDialog = PremiumFeatureDialog(parent.activity, true, object : PremiumFeatureDialog.OnBackListener {
                override fun accept() {
                    // Both callbacks clear the activity's dialog reference once the dialog is
                    // answered; accepting also opens the upgrade screen.
                    parent.activity.premiumFeatureDialog = null
                    PageJumpUtil.jumpAccessAllActivityFromBottom(parent.activity)
                }

                override fun reject() {
                    parent.activity.premiumFeatureDialog = null
                }
            })
            parent.activity.premiumFeatureDialog!!.show()
        }

        clickedView.postDelayed({
            clickedView.isClickable = true
        }, delayMillis)

    }
}
