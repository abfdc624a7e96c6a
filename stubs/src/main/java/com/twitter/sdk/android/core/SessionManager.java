// Stand-in for Twitter Kit (not served here): SessionManager, which holds the active (signed-in)
// session. This is the stand-in's Twitter signed-in state.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    /**
     * Kept in memory only; Twitter Kit persists sessions.
     */
    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        if (session == null) {
            throw new IllegalArgumentException("Session must not be null!");
        }
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
