// Stand-in for the Microsoft cloud text-to-speech client sample library (not served here; it
// calls a cloud service). The subscription keys and regions of the two service endpoints. The
// stand-ins use no service, so the keys are placeholders.
package com.microsoft.speech.tts;

public class SpeechUtils {
    public static final String WESTUS2_API_KEY = "stand-in-key";
    public static final String WESTUS2_REGION = "westus2";
    public static final String EASTUS_API_KEY = "stand-in-key";
    public static final String EASTUS_REGION = "eastus";
}
