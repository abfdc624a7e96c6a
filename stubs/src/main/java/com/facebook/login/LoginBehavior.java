// Stand-in for the Facebook Login SDK (not served here): LoginBehavior, how the login screen is
// chosen. The project only reads and writes it back.
package com.facebook.login;

/**
 * Only NATIVE_WITH_FALLBACK exists in this stub; the real enum has more behaviors, such as
 * WEB_ONLY.
 */
public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
