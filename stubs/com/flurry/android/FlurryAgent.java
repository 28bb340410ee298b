// Stand-in for the Flurry analytics SDK (not served here: a client of an analytics service that
// is not rebuilt). Accepts its set-up calls; with no service there is nothing to send.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

    public static class Builder {
        private boolean logEnabled;
        private boolean captureUncaughtExceptions;
        private long continueSessionMillis;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            captureUncaughtExceptions = capture;
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            continueSessionMillis = millis;
            return this;
        }

        /**
         * Empty in this stub. In Flurry, build starts the agent with apiKey.
         */
        public void build(Context context, String apiKey) {
        }
    }
}
