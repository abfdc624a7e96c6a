// Stand-in for Twitter Kit (not served here): TwitterAuthConfig, the app's consumer key and secret
// and the request code of the Twitter login screen.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    /** Request code of the Twitter login screen; no bit in 0x00FF0000. */
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    private final String consumerKey;
    /**
     * Stored but never read: this stub has no getConsumerSecret, unlike Twitter Kit.
     */
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null) {
            throw new IllegalArgumentException("TwitterAuthConfig must not be created with null consumer key or secret.");
        }
        this.consumerKey = consumerKey.trim();
        this.consumerSecret = consumerSecret.trim();
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public int getRequestCode() {
        return DEFAULT_AUTH_REQUEST_CODE;
    }
}
