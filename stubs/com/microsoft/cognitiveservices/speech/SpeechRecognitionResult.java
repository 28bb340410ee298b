// Stand-in for the Microsoft Cognitive Services Speech SDK (not served here: a cloud service
// client with Android native code). A recognized text and where it lies in the audio, in ticks of
// 100 ns.
package com.microsoft.cognitiveservices.speech;

import java.math.BigInteger;

public class SpeechRecognitionResult {
    private final String text;
    private final long offset;
    private final long duration;

    SpeechRecognitionResult(String text, long offset, long duration) {
        this.text = text;
        this.offset = offset;
        this.duration = duration;
    }

    public String getText() {
        return text;
    }

    public BigInteger getOffset() {
        return BigInteger.valueOf(offset);
    }

    public BigInteger getDuration() {
        return BigInteger.valueOf(duration);
    }
}
