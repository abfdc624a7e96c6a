// Stand-in for Google Sign-In in Play services (not served here): Auth, the entry point of the
// older Auth.GoogleSignInApi.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInState;

/**
 * Only GoogleSignInApi exists here; the real class also offers GOOGLE_SIGN_IN_API and
 * CredentialsApi.
 */
public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return SignInState.resultFromIntent(data);
        }
    };

    private Auth() {
    }
}
