// Part of the SDK server stand-in: the calls of step 4 (filled in with that step).
package com.veldatix.sdk.server;

class PayCalls {

    static void register(SdkServer server) {
    }
}
