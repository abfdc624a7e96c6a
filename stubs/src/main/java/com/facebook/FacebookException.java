// Stand-in for the Facebook Android SDK core (not served here): FacebookException, the SDK's error type.
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
