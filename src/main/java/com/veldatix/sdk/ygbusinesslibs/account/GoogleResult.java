/*
 * Holds the fields of a Google sign-in as values fixed in the constructor and renders them as one
 * JSON object in toString. Only the id and the id token have getters; the other fields leave the
 * object only through that JSON text.
 */
package com.veldatix.sdk.ygbusinesslibs.account;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/**
 * The Google account that signed in; its text (JSON) is sent to the server as googleInfo.
 */
public class GoogleResult {
    private final String displayName;
    private final String familyName;
    private final String givenName;
    private final String email;
    private final String id;
    private final String idToken;
    private final String serverAuthCode;
    /**
     * May be null; toString then writes an empty array.
     */
    private final Set<Scope> grantedScopes;
    private final Uri photoUrl;

    public GoogleResult(String displayName, String familyName, String givenName, String email, String id,
                        String idToken, String serverAuthCode, Set<Scope> grantedScopes, Uri photoUrl) {
        this.displayName = displayName;
        this.familyName = familyName;
        this.givenName = givenName;
        this.email = email;
        this.id = id;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        this.grantedScopes = grantedScopes;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    @Override
    public String toString() {
        // A null field is left out: JSONObject.put with a null value removes the key instead of
        // writing null, so, for example, no photo gives no photoUrl key.
        try {
            JSONArray scopes = new JSONArray();
            if (grantedScopes != null) {
                for (Scope scope : grantedScopes) {
                    // Each scope goes in as its toString text.
                    scopes.put(scope.toString());
                }
            }
            return new JSONObject()
                    .put("displayName", displayName)
                    .put("familyName", familyName)
                    .put("givenName", givenName)
                    .put("email", email)
                    .put("id", id)
                    .put("idToken", idToken)
                    .put("serverAuthCode", serverAuthCode)
                    .put("grantedScopes", scopes)
                    .put("photoUrl", photoUrl == null ? null : photoUrl.toString())
                    .toString();
        } catch (JSONException e) {
            // put throws JSONException only for a null name or a non-finite number, and neither
            // occurs here, so it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
