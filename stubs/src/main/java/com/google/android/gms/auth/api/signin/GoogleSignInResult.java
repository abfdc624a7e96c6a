// Stand-in for Google Sign-In in Play services (not served here): GoogleSignInResult, the outcome
// of the Google sign-in screen. EXTRA_ERROR is the result-Intent extra that marks a failed sign-in.
package com.google.android.gms.auth.api.signin;

/**
 * Carries no Status; the real result also has getStatus() with the failure code.
 */
public class GoogleSignInResult {

    /** String message; when present the sign-in failed even if account extras are there. */
    public static final String EXTRA_ERROR = "com.google.android.gms.auth.stub.extra.ERROR";

    private final GoogleSignInAccount signInAccount;

    /**
     * A null account means the sign-in failed or was cancelled.
     */
    public GoogleSignInResult(GoogleSignInAccount signInAccount) {
        this.signInAccount = signInAccount;
    }

    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }

    public boolean isSuccess() {
        return signInAccount != null;
    }
}
