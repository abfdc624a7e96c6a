// Stand-in for Twitter Kit (not served here): TwitterException, the error handed to
// Callback.failure.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TwitterException(String message) {
        super(message);
    }
}
