// Stand-in for the Facebook Android SDK core (not served here): CallbackManager, which takes the
// host activity's onActivityResult and hands it to the registered Facebook callbacks.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    /**
     * Returns true when a callback was registered for requestCode and has handled the result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
