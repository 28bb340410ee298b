// Stand-in for the Microsoft cloud text-to-speech client sample library (not served here; it
// calls a cloud service). SpeakToFile writes raw PCM, 16 kHz mono 16-bit little-endian, whose
// length follows the text: each letter or digit is a CHAR_MS tone (pitch from the letter, higher
// for a female voice), any other character CHAR_MS of silence, and an SSML
// <break time='250ms'/> (or '1s') that much silence; other tags are skipped.
package com.microsoft.speech.tts;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Synthesizer {
    public static final int SAMPLE_RATE = 16000;
    public static final int CHAR_MS = 80;
    private static final int FADE_SAMPLES = SAMPLE_RATE / 200;
    private static final Pattern TAG = Pattern.compile("<break\\s+time\\s*=\\s*['\"]([0-9.]+)(ms|s)['\"]\\s*/>|<[^>]*>");

    public enum ServiceStrategy {
        AlwaysService
    }

    private final String apiKey;
    private ServiceStrategy strategy = ServiceStrategy.AlwaysService;
    private Voice serviceVoice;

    public Synthesizer(Context context, String apiKey) {
        this.apiKey = apiKey;
    }

    public void setServiceStrategy(ServiceStrategy strategy) {
        this.strategy = strategy;
    }

    public void SetVoice(Voice serviceVoice, Voice localVoice) {
        this.serviceVoice = serviceVoice;
    }

    /** Speaks text (plain or with SSML breaks) into the file at path; its folder must exist. */
    public void SpeakToFile(Context context, String text, String path) throws IOException {
        File file = new File(path);
        double base = serviceVoice != null && serviceVoice.gender == Voice.Gender.Female ? 220 : 120;
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            Matcher m = TAG.matcher(text);
            int at = 0;
            while (m.find()) {
                speak(out, text.substring(at, m.start()), base);
                if (m.group(1) != null) {
                    double ms = Double.parseDouble(m.group(1)) * ("s".equals(m.group(2)) ? 1000 : 1);
                    tone(out, 0, (int) (ms * SAMPLE_RATE / 1000));
                }
                at = m.end();
            }
            speak(out, text.substring(at), base);
        }
    }

    private static void speak(OutputStream out, String plain, double base) throws IOException {
        int samples = CHAR_MS * SAMPLE_RATE / 1000;
        for (int i = 0; i < plain.length(); i++) {
            char c = Character.toLowerCase(plain.charAt(i));
            if (Character.isLetterOrDigit(c)) {
                tone(out, base * (1 + (c % 26) / 26.0), samples);
            } else {
                tone(out, 0, samples);
            }
        }
    }

    /** frequency 0: silence. Short fades at both ends keep the joins free of clicks. */
    private static void tone(OutputStream out, double frequency, int samples) throws IOException {
        for (int i = 0; i < samples; i++) {
            int value = 0;
            if (frequency > 0) {
                double fade = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) FADE_SAMPLES);
                value = (int) (0.3 * Short.MAX_VALUE * fade * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE));
            }
            out.write(value & 0xff);
            out.write((value >> 8) & 0xff);
        }
    }
}
