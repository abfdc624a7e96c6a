// Stand-in for Twitter Kit (not served here): Logger, the logger type TwitterConfig takes. The
// stand-in writes no log, so the interface has no methods the project would call.
package com.twitter.sdk.android.core;

public interface Logger {
}
