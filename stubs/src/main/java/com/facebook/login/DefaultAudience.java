// Stand-in for the Facebook Login SDK (not served here): DefaultAudience, who may see posts made
// through the app. The project only reads and writes it back.
package com.facebook.login;

/**
 * Only FRIENDS exists in this stub; the real enum also has NONE, ONLY_ME and EVERYONE.
 */
public enum DefaultAudience {
    FRIENDS
}
