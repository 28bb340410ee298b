/*
 * Shows the too-short toast for recordings of one second or less.
 */
package com.vo.erdwsw.home

import com.vo.erdwsw.base.utils.ToastUtil

internal class OnStoppedToastRunnable(private val owner: MediaEncoderCallback) : Runnable {
    override fun run() {
        ToastUtil.i(owner.activity, "The video is to short!")
    }
}
