// Stand-in for the Microsoft Cognitive Services Speech SDK (not served here: a cloud service
// client with Android native code). The audio a recognizer listens to. There is no microphone
// here: what the "microphone" hears is a text handed in by a test or a run, either
// AudioConfig.heardText (a test sets it; it wins when not null) or the system property
// speech.heard (e.g. -Dspeech.heard="Hello there. How are you?"). Nothing given: silence.
package com.microsoft.cognitiveservices.speech.audio;

public class AudioConfig {
    /** The text the default microphone hears from now on; null: use -Dspeech.heard. */
    public static volatile String heardText;

    private AudioConfig() {
    }

    public static AudioConfig fromDefaultMicrophoneInput() {
        return new AudioConfig();
    }

    /** What this input hears now, or null for silence. */
    public String heard() {
        String text = heardText;
        return text != null ? text : System.getProperty("speech.heard");
    }
}
