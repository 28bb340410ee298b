/*
 * Runs on the GL thread. It attaches the current EGL context to the video encoder, creates the
 * watermark texture when needed, and then publishes the encoder to the activity under its record
 * lock.
 */
package com.vo.erdwsw.home

import android.opengl.EGL14
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.utils.encoder.MediaVideoEncoder

internal class OnPreparedEncoderRunnable(
    private val owner: MediaEncoderCallback,
    private val encoder: MediaVideoEncoder
) : Runnable {
    override fun run() {
        if (owner.activity.mIsRecordStopped) {
            return
        }
        encoder.setEglContext(EGL14.eglGetCurrentContext())
            // The watermark is skipped only when is_sub_vc is "1" and has_watermark is not "1".
            if (SaveUtils.getData(owner.activity, "is_sub_vc") != "1") {
                owner.activity.mCameraRenderer!!.createWatermarkTexture()
            } else if (SaveUtils.getData(owner.activity, "has_watermark") == "1") {
                owner.activity.mCameraRenderer!!.createWatermarkTexture()
            }
            synchronized(owner.activity.mRecordLock) {
                owner.activity.mVideoEncoder = encoder
        }
    }
}
