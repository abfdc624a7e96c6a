// Stand-in for Google Sign-In in Play services (not served here): internal state of the stand-in.
// It reads the Google sign-in screen's result Intent and remembers the signed-in account until
// GoogleSignInClient.signOut().
package com.google.android.gms.auth.api.signin.internal;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public final class SignInState {

    /**
     * The account lives only in this static field, so it is gone when the process ends; Google
     * Sign-In in Play services keeps the last signed-in account in the app's stored preferences,
     * where it outlasts a restart.
     */
    private static volatile GoogleSignInAccount signedInAccount;

    private SignInState() {
    }

    public static GoogleSignInAccount getSignedInAccount() {
        return signedInAccount;
    }

    public static void clear() {
        signedInAccount = null;
    }

    /**
     * Success needs an intent with GoogleSignInAccount.EXTRA_ID and without
     * GoogleSignInResult.EXTRA_ERROR. A success becomes the signed-in account.
     */
    public static GoogleSignInResult resultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(GoogleSignInResult.EXTRA_ERROR) != null) {
            return new GoogleSignInResult(null);
        }
        String id = data.getStringExtra(GoogleSignInAccount.EXTRA_ID);
        if (id == null) {
            return new GoogleSignInResult(null);
        }
        String photo = data.getStringExtra(GoogleSignInAccount.EXTRA_PHOTO_URL);
        Set<Scope> scopes = new HashSet<Scope>();
        String[] scopeUris = data.getStringArrayExtra(GoogleSignInAccount.EXTRA_GRANTED_SCOPES);
        if (scopeUris != null) {
            for (String uri : scopeUris) {
                scopes.add(new Scope(uri));
            }
        }
        GoogleSignInAccount account = new GoogleSignInAccount(
                id,
                data.getStringExtra(GoogleSignInAccount.EXTRA_ID_TOKEN),
                data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME),
                data.getStringExtra(GoogleSignInAccount.EXTRA_GIVEN_NAME),
                data.getStringExtra(GoogleSignInAccount.EXTRA_FAMILY_NAME),
                photo != null ? Uri.parse(photo) : null,
                data.getStringExtra(GoogleSignInAccount.EXTRA_SERVER_AUTH_CODE),
                scopes);
        signedInAccount = account;
        return new GoogleSignInResult(account);
    }
}
