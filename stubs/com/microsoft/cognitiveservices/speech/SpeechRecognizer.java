// Stand-in for the Microsoft Cognitive Services Speech SDK (not served here: a cloud service
// client with Android native code). Continuous recognition of what its AudioConfig hears (see
// AudioConfig: a text handed in by a test or a run). On start, a recognizer thread "listens" to
// that text: it is split into phrases at . ! ? and each phrase is heard one word every WORD_MS
// (after START_MS, with PAUSE_MS between phrases). Each word heard raises `recognizing` with the
// phrase so far; the end of a phrase raises `recognized` with the whole phrase. Stopping ends
// the listening at once: a phrase cut short is raised as `recognized` with the words heard so
// far; words not yet heard are lost. Nothing heard: no events.
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class SpeechRecognizer {
    public static final long START_MS = 200;
    public static final long WORD_MS = 200;
    public static final long PAUSE_MS = 300;
    private static final long TICKS_PER_MS = 10000;

    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognizing = new EventHandlerImpl<>();
    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognized = new EventHandlerImpl<>();

    private final AudioConfig audioConfig;
    private Thread listener;
    private CompletableFuture<Void> listened;

    /**
     * This stub ignores speechConfig, so its key, region, language and dictation flag have no
     * effect. The SDK recognizes speech with them.
     */
    public SpeechRecognizer(SpeechConfig speechConfig, AudioConfig audioConfig) {
        this.audioConfig = audioConfig;
    }

    public synchronized Future<Void> startContinuousRecognitionAsync() {
        if (listener == null) {
            String text = audioConfig.heard();
            CompletableFuture<Void> done = new CompletableFuture<>();
            listened = done;
            listener = new Thread(() -> {
                try {
                    listen(text);
                } finally {
                    done.complete(null);
                }
            }, "speech-recognizer");
            listener.setDaemon(true);
            listener.start();
        }
        return CompletableFuture.completedFuture(null);
    }

    /** The future completes once the recognizer thread has raised its last event. */
    public synchronized Future<Void> stopContinuousRecognitionAsync() {
        if (listener == null) {
            return CompletableFuture.completedFuture(null);
        }
        listener.interrupt();
        listener = null;
        return listened;
    }

    private void listen(String text) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        long offset = START_MS;
        try {
            Thread.sleep(START_MS);
            for (String phrase : text.trim().split("(?<=[.!?])\\s+")) {
                String[] words = phrase.split("\\s+");
                StringBuilder heard = new StringBuilder();
                int count = 0;
                try {
                    for (String word : words) {
                        Thread.sleep(WORD_MS);
                        heard.append(count == 0 ? "" : " ").append(word);
                        count++;
                        raise(recognizing, heard.toString(), offset, count * WORD_MS);
                    }
                } finally {
                    if (count > 0) {
                        raise(recognized, heard.toString(), offset, count * WORD_MS);
                    }
                }
                offset += words.length * WORD_MS + PAUSE_MS;
                Thread.sleep(PAUSE_MS);
            }
        } catch (InterruptedException stopped) {
            // stopped: listening ends here
        }
    }

    private void raise(EventHandlerImpl<SpeechRecognitionEventArgs> event, String text, long offsetMs, long durationMs) {
        event.fireEvent(this, new SpeechRecognitionEventArgs(
                new SpeechRecognitionResult(text, offsetMs * TICKS_PER_MS, durationMs * TICKS_PER_MS)));
    }
}
