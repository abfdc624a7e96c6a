// Stand-in for Google Sign-In in Play services (not served here): GoogleSignInClient. Its sign-in
// Intent stands for the Google sign-in screen; the caller starts it for result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInState;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The sign-in Intent has action {@link #ACTION_SIGN_IN}, the requested scope URIs in
 * {@link #EXTRA_REQUESTED_SCOPES} and, when an ID token was requested, the server client id in
 * {@link #EXTRA_SERVER_CLIENT_ID}. The screen answers with the GoogleSignInAccount.EXTRA_* extras,
 * or GoogleSignInResult.EXTRA_ERROR.
 */
public class GoogleSignInClient {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.stub.SIGN_IN";
    /** String[] of scope URIs. */
    public static final String EXTRA_REQUESTED_SCOPES = "com.google.android.gms.auth.stub.extra.REQUESTED_SCOPES";
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.stub.extra.SERVER_CLIENT_ID";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        // The stub returns an implicit Intent with its own action rather than one for the Play
        // services sign-in activity. It also lacks the real silentSignIn and revokeAccess.
        Intent intent = new Intent(ACTION_SIGN_IN);
        String[] scopeUris = new String[options.getScopes().size()];
        int i = 0;
        for (Scope scope : options.getScopes()) {
            scopeUris[i++] = scope.getScopeUri();
        }
        intent.putExtra(EXTRA_REQUESTED_SCOPES, scopeUris);
        if (options.getServerClientId() != null) {
            intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        }
        return intent;
    }

    /**
     * Forgets the signed-in account. The returned task is already complete.
     */
    public Task<Void> signOut() {
        SignInState.clear();
        return Tasks.forResult((Void) null);
    }
}
