/*
 * Disables targetView, saves home_open_sub_state as "true", calls
 * PageJumpUtil.jumpSettingActivity, then re-enables targetView after delayMillis.
 */
package com.vo.erdwsw.home

import android.view.View

import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.utils.PageJumpUtil

class SettingClickListener( private val targetView: View, private val delayMillis: Long,private val activity: HomeActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        //Prevent Multiple Clicks
        targetView.isClickable = false
        // The flag is written before the jump is called.
        SaveUtils.saveData(activity, "home_open_sub_state", "true")
        PageJumpUtil.jumpSettingActivity(activity)

        targetView.postDelayed({
            //Re-enable Click Events
            targetView.isClickable = true
        }, delayMillis)
    }
}
