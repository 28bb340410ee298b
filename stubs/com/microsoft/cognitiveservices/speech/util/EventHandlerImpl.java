// Stand-in for the Microsoft Cognitive Services Speech SDK (not served here: a cloud service
// client with Android native code). The listeners of one recognizer event, called in the order
// they were added, on the recognizer's thread.
package com.microsoft.cognitiveservices.speech.util;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventHandlerImpl<T> {
    private final CopyOnWriteArrayList<EventHandler<T>> handlers = new CopyOnWriteArrayList<>();

    public void addEventListener(EventHandler<T> handler) {
        handlers.add(handler);
    }

    public void removeEventListener(EventHandler<T> handler) {
        handlers.remove(handler);
    }

    public void fireEvent(Object sender, T e) {
        for (EventHandler<T> handler : handlers) {
            handler.onEvent(sender, e);
        }
    }
}
