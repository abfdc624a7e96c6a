// Stand-in for Google Sign-In in Play services (not served here): GoogleSignInApi, the sign-in API
// reached through Auth.GoogleSignInApi.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * Only getSignInResultFromIntent exists here; the real interface also has getSignInIntent,
 * silentSignIn, signOut and revokeAccess.
 */
public interface GoogleSignInApi {

    /**
     * Never returns null: a null or cancelled result gives a GoogleSignInResult whose
     * isSuccess() is false.
     */
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
