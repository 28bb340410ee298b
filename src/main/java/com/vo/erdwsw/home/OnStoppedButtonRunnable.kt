/*
 * Resets the record button's seconds to zero on the UI thread whenever an encoder stops.
 */
package com.vo.erdwsw.home

import com.vo.erdwsw.R
import com.vo.erdwsw.base.widget.RecordBtn

internal class OnStoppedButtonRunnable(private val owner: MediaEncoderCallback) : Runnable {
    override fun run() {
        owner.activity.findViewById<RecordBtn>(R.id.mTakePicBtn).setSecond(0)
    }
}
