// Stand-in for Twitter Kit (not served here): DefaultLogger, a Logger at a given android.util.Log
// level.
package com.twitter.sdk.android.core;

public class DefaultLogger implements Logger {

    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
