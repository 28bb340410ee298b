/*
 * Reacts to an encoder starting and stopping during recording. A prepared video encoder is passed
 * to the GL thread and the record button is reset. On stop, the button is reset and the clip is
 * then either rejected with a toast or saved on a background thread, depending on the time elapsed
 * since mStartRecordTime.
 */
package com.vo.erdwsw.home

import android.opengl.GLSurfaceView
import com.vo.erdwsw.R
import com.vo.erdwsw.base.utils.LOGUtil
import com.vo.erdwsw.base.utils.ThreadHelper
import com.vo.erdwsw.base.utils.encoder.MediaEncoder
import com.vo.erdwsw.base.utils.encoder.MediaVideoEncoder

class MediaEncoderCallback(val activity: HomeActivity) : MediaEncoder.MediaEncoderListener {
    private var mStartRecordTime: Long = 0

    override fun onPrepared(encoder: MediaEncoder) {
        if (encoder is MediaVideoEncoder) {
            LOGUtil.e("onPrepared: tid:" + Thread.currentThread().id)
            // queueEvent runs the runnable on the GL render thread, where the current EGL context
            // can be read.
            activity.findViewById<GLSurfaceView>(R.id.mGlSurfaceView)!!
                .queueEvent(OnPreparedEncoderRunnable(this, encoder))
            activity.runOnUiThread(OnPreparedButtonRunnable(this))
        }
        mStartRecordTime = System.currentTimeMillis()
    }

    override fun onStopped(encoder: MediaEncoder?) {
        LOGUtil.e("onStopped: tid:" + Thread.currentThread().id)
        activity.runOnUiThread(OnStoppedButtonRunnable(this))

        // Recordings of one second or less are rejected
        if (System.currentTimeMillis() - mStartRecordTime <= 1000) {
            activity.runOnUiThread(OnStoppedToastRunnable(this))
            return
        }
        mStartRecordTime = 0
        ThreadHelper.getInstance().execute(OnStoppedSaveRunnable(this))
    }
}
