// Stand-in for the Qonversion billing SDK (not served here: a client of a billing service that
// is not rebuilt). Why a billing call failed.
package com.qonversion.android.sdk;

public class QonversionError {
    private final String additionalMessage;

    public QonversionError(String additionalMessage) {
        this.additionalMessage = additionalMessage;
    }

    public String getAdditionalMessage() {
        return additionalMessage;
    }
}
