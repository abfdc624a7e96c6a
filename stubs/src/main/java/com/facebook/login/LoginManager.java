// Stand-in for the Facebook Login SDK (not served here): LoginManager. It starts the Facebook
// login screen for result and turns the screen's result Intent into a LoginResult.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The login screen is started with an Intent of action {@link #ACTION_LOGIN} under request code
 * CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(). It receives the requested
 * permissions in {@link #EXTRA_PERMISSIONS} and answers with:
 * <ul>
 *     <li>RESULT_OK with {@link #EXTRA_USER_ID} and {@link #EXTRA_TOKEN}: success;</li>
 *     <li>RESULT_CANCELED without an error extra: cancel;</li>
 *     <li>{@link #EXTRA_ERROR} (message): FacebookException, or
 *     {@link #EXTRA_AUTHORIZATION_ERROR} (message): FacebookAuthorizationException.</li>
 * </ul>
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    /** ArrayList&lt;String&gt; of the permissions asked for. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.stub.extra.PERMISSIONS";
    public static final String EXTRA_USER_ID = "com.facebook.stub.extra.USER_ID";
    public static final String EXTRA_TOKEN = "com.facebook.stub.extra.TOKEN";
    public static final String EXTRA_ERROR = "com.facebook.stub.extra.ERROR";
    public static final String EXTRA_AUTHORIZATION_ERROR = "com.facebook.stub.extra.AUTHORIZATION_ERROR";

    private static volatile LoginManager instance;

    private volatile DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private volatile LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
        return this;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    /**
     * Replaces any login callback registered before on the same callbackManager.
     */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // This stub never reads loginBehavior or defaultAudience. It sends a plain Intent with its
        // own action rather than opening the Facebook login activity. It does not check, as the
        // real SDK does, that no publish permission is asked for.
        Intent intent = new Intent(ACTION_LOGIN);
        ArrayList<String> requested = new ArrayList<String>();
        if (permissions != null) {
            requested.addAll(permissions);
        }
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, requested);
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        // Only the access token is cleared in this stub; the real logOut also sets the current
        // Profile to null.
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
        String authorizationError = data != null ? data.getStringExtra(EXTRA_AUTHORIZATION_ERROR) : null;
        if (authorizationError != null) {
            callback.onError(new FacebookAuthorizationException(authorizationError));
            return true;
        }
        if (error != null) {
            callback.onError(new FacebookException(error));
            return true;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("Unexpected login result code " + resultCode));
            return true;
        }
        String userId = data != null ? data.getStringExtra(EXTRA_USER_ID) : null;
        String token = data != null ? data.getStringExtra(EXTRA_TOKEN) : null;
        if (userId == null || token == null) {
            callback.onError(new FacebookException("Login result has no user id or token"));
            return true;
        }
        // On success this stub builds the token from the token string and user id alone. It
        // fetches no Profile, and the LoginResult holds no granted or denied permission sets.
        AccessToken accessToken = new AccessToken(token, userId);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
