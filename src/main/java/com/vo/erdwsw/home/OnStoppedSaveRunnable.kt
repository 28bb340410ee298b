/*
 * Finishes a recording that passed the length check. It first waits for speech setup, then stops
 * speech recognition. Next it either opens the result page for a live photo video, or shows voice
 * loading and schedules the voice task.
 */
package com.vo.erdwsw.home

import com.vo.erdwsw.base.utils.LOGUtil
import com.vo.erdwsw.base.utils.PageJumpUtil
import java.io.IOException

internal class OnStoppedSaveRunnable(private val owner: MediaEncoderCallback) : Runnable {
    /**
     * Runs on a background thread; once the speech setup has finished, the speech stop and
     * navigation are posted back to the UI thread.
     */
    override fun run() {
        try {
            // join() blocks this worker thread until speechInit finishes, so the UI step is posted
            // only after it ends.
            owner.activity.speechInit.join()
            LOGUtil.e("onStopped dcimFile: ${owner.activity.mVideoOutFile!!.absolutePath}")
            owner.activity.runOnUiThread(object : Runnable {
                override fun run() {
                    owner.activity.mSpeechRecognizer!!.stopContinuousRecognitionAsync()
                    if (owner.activity.isVideo && owner.activity.isLivePhoto) {
                        owner.activity.toResultPage = true
                        PageJumpUtil.jumpResultActivity(
                            owner.activity,
                            owner.activity.mVideoOutFile!!.absolutePath,
                            owner.activity.isVideo,
                            ""
                        )
                    } else {
                        // voiceRunable runs 2500 ms later, by which time the loading view is
                        // already showing.
                        owner.activity.mHandler.postDelayed(owner.activity.voiceRunable, 2500)
                        owner.activity.showVoiceLoading()
                    }
                }
            })
        } catch (e: IOException) {
            LOGUtil.e("copyFile: $e")
        }
    }
}
