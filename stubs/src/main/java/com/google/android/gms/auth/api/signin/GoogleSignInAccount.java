// Stand-in for Google Sign-In in Play services (not served here): GoogleSignInAccount, the
// signed-in Google user. The EXTRA_* names are the result-Intent extras the stand-in's Google
// sign-in screen returns; Auth.GoogleSignInApi.getSignInResultFromIntent reads them.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This stub lacks the real getAccount() and getRequestedScopes().
 */
public class GoogleSignInAccount {

    /** String, required for a successful sign-in. */
    public static final String EXTRA_ID = "com.google.android.gms.auth.stub.extra.ID";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.stub.extra.ID_TOKEN";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.stub.extra.EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.stub.extra.DISPLAY_NAME";
    public static final String EXTRA_GIVEN_NAME = "com.google.android.gms.auth.stub.extra.GIVEN_NAME";
    public static final String EXTRA_FAMILY_NAME = "com.google.android.gms.auth.stub.extra.FAMILY_NAME";
    /** String form of the photo URL. */
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.stub.extra.PHOTO_URL";
    public static final String EXTRA_SERVER_AUTH_CODE = "com.google.android.gms.auth.stub.extra.SERVER_AUTH_CODE";
    /** String[] of scope URIs. */
    public static final String EXTRA_GRANTED_SCOPES = "com.google.android.gms.auth.stub.extra.GRANTED_SCOPES";

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final Uri photoUrl;
    private final String serverAuthCode;
    private final Set<Scope> grantedScopes;

    /**
     * Public in this stub so accounts can be built from Intent extras. The real class has no
     * public constructor and is handed out only by the sign-in API.
     */
    public GoogleSignInAccount(String id, String idToken, String email, String displayName, String givenName,
                               String familyName, Uri photoUrl, String serverAuthCode, Set<Scope> grantedScopes) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
        this.serverAuthCode = serverAuthCode;
        this.grantedScopes = grantedScopes == null
                ? Collections.<Scope>emptySet()
                : Collections.unmodifiableSet(new HashSet<Scope>(grantedScopes));
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
