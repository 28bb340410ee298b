// Stand-in for the Microsoft Cognitive Services Speech SDK (not served here: a cloud service
// client with Android native code). The subscription, region and language of a recognizer.
package com.microsoft.cognitiveservices.speech;

public class SpeechConfig {
    private final String subscriptionKey;
    private final String region;
    private String language = "en-US";
    private boolean dictation;

    private SpeechConfig(String subscriptionKey, String region) {
        this.subscriptionKey = subscriptionKey;
        this.region = region;
    }

    public static SpeechConfig fromSubscription(String subscriptionKey, String region) {
        return new SpeechConfig(subscriptionKey, region);
    }

    public void setSpeechRecognitionLanguage(String language) {
        this.language = language;
    }

    public void enableDictation() {
        dictation = true;
    }
}
