// Stand-in for Twitter Kit's tweet composer: not the real SDK; only what the share code calls.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;

/** Records what it was asked to show. */
public class TweetComposer {
    /** The text of the last composer shown, for a test or the example to read. */
    public static String shown;

    public static class Builder {
        private String text;

        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public void show() {
            shown = text;
        }
    }
}
