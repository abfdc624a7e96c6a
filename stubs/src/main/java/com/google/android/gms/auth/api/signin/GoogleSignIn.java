// Stand-in for Google Sign-In in Play services (not served here): GoogleSignIn, which makes the
// GoogleSignInClient and tells the currently signed-in account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.internal.SignInState;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The account of the last successful sign-in result, or null after GoogleSignInClient.signOut().
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // The context is ignored. The account is kept only in static memory, while the real one is
        // read from storage that survives app restarts.
        return SignInState.getSignedInAccount();
    }
}
