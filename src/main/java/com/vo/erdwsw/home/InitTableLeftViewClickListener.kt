/*
 * Handles a click by opening the live photo screen when the saved "is_sub_vc" flag is "1".
 * Otherwise it shows a premium dialog that the activity holds.
 */
package com.vo.erdwsw.home

import android.view.View
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.dialog.PremiumFeatureDialog
import com.vo.erdwsw.base.utils.PageJumpUtil

internal class InitTableLeftViewClickListener(
    private val targetView: View,
    private val delayMillis: Long,
    private val activity: HomeActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        targetView.isClickable = false

        if (SaveUtils.getData(activity, "is_sub_vc") == "1") {
            PageJumpUtil.jumpLivePhotoActivity(activity, activity.mLivePhotoResId)
        } else {
            // Both dialog callbacks clear this reference, and accepting also opens the access
            // screen.
            activity.premiumFeatureDialog =
                PremiumFeatureDialog(activity, true, object : PremiumFeatureDialog.OnBackListener {
                    override fun accept() {
                        activity.premiumFeatureDialog = null
                        PageJumpUtil.jumpAccessAllActivityFromBottom(activity)
                    }

                    override fun reject() {
                        activity.premiumFeatureDialog = null
                    }
                })
            activity.premiumFeatureDialog!!.show()
        }

        // Re-enables clicks after delayMillis, so a value of 500 ignores taps for half a second.
        targetView.postDelayed({
            targetView.isClickable = true
        }, delayMillis)
    }
}
