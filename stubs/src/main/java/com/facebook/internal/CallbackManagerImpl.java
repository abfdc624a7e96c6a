// Stand-in for the Facebook Android SDK core (not served here): CallbackManagerImpl and its
// request-code table, which route activity results to Facebook callbacks by request code.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

    /**
     * Base of the Facebook request codes. It stays in the low 16 bits and has no bit in
     * 0x00FF0000, so it cannot be mistaken for other request codes of the host.
     */
    private static final int REQUEST_CODE_BASE = 0xFACE;

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    /**
     * Only the Login offset exists in this stub; the real enum also has offsets for sharing and
     * other features.
     */
    public enum RequestCodeOffset {
        Login(0);

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            return REQUEST_CODE_BASE + offset;
        }
    }

    /**
     * Handles the activity result of one request code. Registering again for the same code
     * replaces the previous callback.
     */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public void registerCallback(int requestCode, Callback callback) {
        synchronized (callbacks) {
            callbacks.put(requestCode, callback);
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (callbacks) {
            callback = callbacks.get(requestCode);
        }
        if (callback == null) {
            return false;
        }
        return callback.onActivityResult(resultCode, data);
    }
}
