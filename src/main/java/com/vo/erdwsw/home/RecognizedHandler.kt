/*
 * Handles a final recognition result. The text is appended to mVoiceStringShowBuilder for display.
 * SSML break-plus-text pieces go into mVoiceStringBuilder, each break sized from the gap since the
 * previous result's end, which is kept in activity.lastTime[0].
 */
package com.vo.erdwsw.home

import android.widget.TextView

import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs
import com.microsoft.cognitiveservices.speech.util.EventHandler
import com.vo.erdwsw.R
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.utils.LOGUtil

import java.util.Random

class RecognizedHandler(private val activity: HomeActivity) : EventHandler<SpeechRecognitionEventArgs> {
    override fun onEvent(s: Any?, e: SpeechRecognitionEventArgs) {
        val result = e.getResult() //获取识别结果
        val text = result.text //获得识别的语音
        LOGUtil.d("recognizing recognized识别到的语音为:" + "text=" + text)
        // Offset and duration are in 100-nanosecond ticks. Offset 25,000,000 and duration
        // 10,000,000 give a start of 2.5 s and an end of 3.5 s.
        val startTime = e.result.offset.toFloat() / 10000000.0
        val endTime = e.result.duration.toFloat() / 10000000.0 + startTime
        var yanchiTime = 0.0
        if (text == null) {
            yanchiTime = Math.abs(startTime - 0.0)
        } else {
            // With lastTime[0] at 1.0 and a start of 2.5, the gap is 1.5 s.
            yanchiTime = Math.abs(startTime - activity.lastTime[0])
        }
        activity.lastTime[0] = endTime
        LOGUtil.e("recognizing NET_YANCHI... ${SaveUtils.getData(activity, "net_yanchi")}")
        if (text?.length!! > 0) {
            activity.mVoiceStringShowBuilder.append(text)
            // Splitting is on commas only. Text with a question mark but no comma stays one piece
            // and gets the whole gap plus jitter.
            if (text.contains(",") || text.contains("?")) {
                val words = text.split(",") // 以,来分隔句子，分成更小的子句
                val wordsCount = words.size
                for (word in words) {
                    // The gap is shared equally among the clauses, plus 10 to 50 ms of random
                    // jitter. A 1.5 s gap over two clauses gives 760 to 800 ms each.
                    val ssmlTime = yanchiTime * 1000 / wordsCount + Random().nextInt(41) + 10 //将运行时间，换算成 ssml时间
                    val timeString = String.format("%.0f", ssmlTime)
                    val ssml = "<break time='" + timeString + "ms'/>" + word
                    activity.mVoiceStringBuilder.append(ssml)
                }
            } else {
                // Without a comma or question mark, the full gap is used, so 1.5 s gives "1500".
                val ssmlTime = String.format("%.0f", yanchiTime * 1000)
                val ssml = "<break time='" + ssmlTime + "ms'/>" + text
                activity.mVoiceStringBuilder.append(ssml)
            }
        }
        activity.mIsRecognizing = false
        // The TextView is replaced only when the accumulated text is non-empty. The update is
        // posted through mHandler.
        activity.mHandler.post {
            if (activity.mVoiceStringShowBuilder.toString().length > 0) {
                LOGUtil.d("mVoiceStringShowBuilder =" + activity.mVoiceStringShowBuilder.toString())
                activity.findViewById<TextView>(R.id.recordInputText).setText(activity.mVoiceStringShowBuilder.toString())
            }
        }
    }

}
