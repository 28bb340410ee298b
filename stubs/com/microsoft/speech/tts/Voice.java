// Stand-in for the Microsoft cloud text-to-speech client sample library (not served here; it
// calls a cloud service). A voice: language, name, gender, whether the service speaks it, rate.
package com.microsoft.speech.tts;

public class Voice {
    public enum Gender {
        Male,
        Female
    }

    public final String lang;
    public final String voiceName;
    public final Gender gender;
    public final boolean isServiceVoice;
    public final String rate;

    public Voice(String lang, String voiceName, Gender gender, boolean isServiceVoice, String rate) {
        this.lang = lang;
        this.voiceName = voiceName;
        this.gender = gender;
        this.isServiceVoice = isServiceVoice;
        this.rate = rate;
    }
}
