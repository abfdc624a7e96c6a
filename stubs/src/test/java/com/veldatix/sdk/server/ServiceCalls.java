// Part of the SDK server stand-in: the calls of step 5 (filled in with that step).
package com.veldatix.sdk.server;

class ServiceCalls {

    static void register(SdkServer server) {
    }
}
