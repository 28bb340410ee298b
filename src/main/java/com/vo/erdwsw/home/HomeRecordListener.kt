/*
 * Turns taps on mTakePicBtn into a start/stop toggle for recording. activity.mIsRecordStopped
 * holds the shared state, and stopRecord can force it back to stopped.
 */
package com.vo.erdwsw.home

import com.vo.erdwsw.R
import com.vo.erdwsw.base.widget.RecordBtn

class HomeRecordListener(private val activity: HomeActivity) : RecordBtn.OnRecordListener {
    override fun takePic() {
        val mTakePicBtn = activity.findViewById<RecordBtn>(R.id.mTakePicBtn)
        // A tap while the button is unclickable does nothing. Otherwise the button stays locked
        // for 1000 ms after the toggle.
        if (mTakePicBtn.isClickable) {
            activity.findViewById<RecordBtn>(R.id.mTakePicBtn).isClickable = false
            // When stopped, the tap calls startLuzhi; otherwise it calls stopLuzhi. The flag is
            // flipped before each call.
            if (activity.mIsRecordStopped) {
                activity.mIsRecordStopped = false
                //录音
                activity.startLuzhi()
            } else {
                activity.mIsRecordStopped = true
                activity.stopLuzhi()
            }

            activity.findViewById<RecordBtn>(R.id.mTakePicBtn).postDelayed({
                activity.findViewById<RecordBtn>(R.id.mTakePicBtn).isClickable = true
            }, 1000)
        }
    }

    override fun startRecord() {
    }

    override fun stopRecord() {
        // Forces the stopped state and re-enables the button at once, so the next tap starts
        // again.
        activity.mIsRecordStopped = true
        val mTakePicBtn = activity.findViewById<RecordBtn>(R.id.mTakePicBtn)
        mTakePicBtn.isClickable = true
        activity.stopLuzhi()
    }
}
