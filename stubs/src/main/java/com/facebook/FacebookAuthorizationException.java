// Stand-in for the Facebook Android SDK core (not served here): FacebookAuthorizationException,
// the error reported when the Facebook login screen refuses the authorization.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    private static final long serialVersionUID = 1L;

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
