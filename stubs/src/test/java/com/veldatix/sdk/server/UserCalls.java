// Part of the SDK server stand-in: the calls of step 3 (filled in with that step).
package com.veldatix.sdk.server;

class UserCalls {

    static void register(SdkServer server) {
    }
}
