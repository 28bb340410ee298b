/*
 * Turns an editor's result into one RxJava emission followed by completion. A failure and an empty
 * path both emit an empty string, so subscribers only need to check for that.
 */
package com.vo.erdwsw.home

import com.vo.erdwsw.base.utils.LOGUtil
import io.reactivex.rxjava3.core.ObservableEmitter

internal class HandleVoiceEditorListener(private val emitter: ObservableEmitter<String>) :
    OnEditorListener {
    override fun onSuccess(mp4Path: String) {
        LOGUtil.d("合成 完成 combineMp4 mp4Path=$mp4Path")
        if (mp4Path.isNotEmpty()) {
            emitter.onNext(mp4Path)
            emitter.onComplete()
        } else {
            LOGUtil.e("合成视频", "onFailure")
            emitter.onNext("")
            emitter.onComplete()
        }
    }

    override fun onFailure() {
        LOGUtil.e("合成视频", "onFailure")
        emitter.onNext("")
        emitter.onComplete()
    }

}
