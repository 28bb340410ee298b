/*
 * Handles partial recognition results. It sets mIsRecognizing, shows the committed text plus the
 * current hypothesis, and records the time since netYanchiStart as netYanchi.
 */
package com.vo.erdwsw.home

import android.widget.TextView

import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs
import com.microsoft.cognitiveservices.speech.util.EventHandler
import com.vo.erdwsw.R
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.utils.LOGUtil

class RecognizingHandler(private val activity: HomeActivity) : EventHandler<SpeechRecognitionEventArgs> {
    override fun onEvent(s: Any?, e: SpeechRecognitionEventArgs) {
        activity.mIsRecognizing = true
        val result = e.getResult()
        LOGUtil.d("recognizing recognizing正在识别 :" + result.text)
        // The hypothesis is not appended to mVoiceStringShowBuilder, so the next event replaces it
        // on screen.
        val shownText = activity.mVoiceStringShowBuilder.toString() + e.result.text
        activity.netYanchiEnd = System.currentTimeMillis().toInt()
        activity.netYanchi = activity.netYanchiEnd - activity.netYanchiStart
        // The value is saved as a string under net_yanchi; RecognizedHandler reads it back only
        // for logging.
        SaveUtils.saveData(activity, "net_yanchi", activity.netYanchi.toString())
        activity.mHandler.post {
            activity.findViewById<TextView>(R.id.recordInputText)
                    .setText(shownText)
        }
    }

}
