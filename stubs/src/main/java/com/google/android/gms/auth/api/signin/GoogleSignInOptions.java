// Stand-in for Google Sign-In in Play services (not served here): GoogleSignInOptions, what a
// Google sign-in asks for (scopes and the server client id for an ID token).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Unlike the real class, DEFAULT_SIGN_IN in this stub asks only for the id; the real one also asks
 * for the profile.
 */
public class GoogleSignInOptions {

    static final Scope SCOPE_OPEN_ID = new Scope("openid");
    static final Scope SCOPE_EMAIL = new Scope("email");
    static final Scope SCOPE_PROFILE = new Scope("profile");

    /** Asks for the user id. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().build();

    private final Set<Scope> scopes;
    private final String serverClientId;

    private GoogleSignInOptions(Set<Scope> scopes, String serverClientId) {
        this.scopes = Collections.unmodifiableSet(new LinkedHashSet<Scope>(scopes));
        this.serverClientId = serverClientId;
    }

    Set<Scope> getScopes() {
        return scopes;
    }

    String getServerClientId() {
        return serverClientId;
    }

    /**
     * The real builder also has requestScopes and requestServerAuthCode, which this stub lacks.
     */
    public static final class Builder {

        private final Set<Scope> scopes = new LinkedHashSet<Scope>();
        private String serverClientId;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            serverClientId = options.serverClientId;
        }

        public Builder requestId() {
            scopes.add(SCOPE_OPEN_ID);
            return this;
        }

        public Builder requestEmail() {
            scopes.add(SCOPE_EMAIL);
            return this;
        }

        public Builder requestProfile() {
            scopes.add(SCOPE_PROFILE);
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            if (serverClientId == null || serverClientId.isEmpty()) {
                throw new IllegalArgumentException("serverClientId must not be empty");
            }
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, serverClientId);
        }
    }
}
