// Stand-in for Twitter Kit (not served here): Twitter, the kit's initialisation entry point.
package com.twitter.sdk.android.core;

public final class Twitter {

    private static volatile TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        if (twitterConfig == null) {
            throw new IllegalArgumentException("TwitterConfig must not be null.");
        }
        // Each call replaces it; Twitter Kit keeps the first.
        config = twitterConfig;
    }

    /** Null until initialize() has run. Used by TwitterCore. */
    static TwitterConfig getConfig() {
        return config;
    }
}
