// Stand-in for the Microsoft Cognitive Services Speech SDK (not served here: a cloud service
// client with Android native code). A listener for one kind of recognizer event.
package com.microsoft.cognitiveservices.speech.util;

public interface EventHandler<T> {
    void onEvent(Object sender, T e);
}
