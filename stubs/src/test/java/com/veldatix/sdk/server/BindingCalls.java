// Part of the SDK server stand-in: the calls of step 6 (filled in with that step).
package com.veldatix.sdk.server;

class BindingCalls {

    static void register(SdkServer server) {
    }
}
