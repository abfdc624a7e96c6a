/*
 * Drives Google Sign-In for two purposes through one shared singleton: signing in to the backend,
 * and binding a Google identity to an existing account. init builds the sign-in client and the
 * result handler. signIn or binding then records actionType and launches the Google sign-in
 * screen, and the host activity must forward its onActivityResult here. A successful Google
 * account is sent to LoginService on a worker thread, which posts a WorkHandler message. The
 * handler then applies the outcome to the BaseInfo flags in GlobalSettings and reports it to the
 * stored callback on the handler's thread.
 */
package com.veldatix.sdk.ygbusinesslibs.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.veldatix.sdk.ygbusinesslibs.common.BaseInfo;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.interfaces.AccountBindingCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignOutCallback;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.network.HttpResultData;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONObject;

public class GoogleAccount {

    private Activity mActivity;
    private WorkHandler mHandler;
    private GoogleSignInClient mGoogleSignClient;
    /**
     * Options built once in init: email, id, profile and an ID token for the client ID read from
     * resources; reused to create mGoogleSignClient.
     */
    private GoogleSignInOptions googleSignInOptions;

    /**
     * Kept from the latest signIn or binding call; a later call replaces the earlier one, so only
     * the most recent caller hears about a pending result.
     */
    private SignInCallback signInCallback;
    private AccountBindingCallback accountBindingCallback;
    /**
     * Name of the string resource holding the client ID, not the ID itself; init looks it up
     * through ResourceUtils.
     */
    public static final String GOOGLE_CLIENT_ID = "google_client_id";
    /**
     * Set by signIn or binding and read when the activity result arrives, because both flows use
     * the same request code. It starts at 0, which matches neither ACTION_SIGN_IN nor
     * ACTION_BINDING, so a result arriving before either call is dropped.
     */
    private int actionType;
    private static int ACTION_SIGN_IN = 1;
    private static int ACTION_BINDING = 2;

    /**
     * Drops every pending WorkHandler message, so a sign-in or binding whose worker has already
     * posted its result never reaches its callback. The null check makes it do nothing before
     * init.
     */
    public void clearHandlerQueue() {
        if(mHandler!=null)
            mHandler.removeCallbacksAndMessages(null);
    }

    private GoogleAccount() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        static GoogleAccount instance = new GoogleAccount();
    }

    public static GoogleAccount getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Must run before signIn, binding or signOut, which use mGoogleSignClient without a null
     * check. The handler is created here, so it binds to the Looper of the calling thread and
     * later callbacks run on that thread.
     */
    public void init(Activity activity) {
        String google_client_id =  ResourceUtils.getString(activity, GOOGLE_CLIENT_ID);
        googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(google_client_id)
                .requestProfile()
                .build();
        mGoogleSignClient = GoogleSignIn.getClient(activity, googleSignInOptions);
        mHandler = new WorkHandler(this);
    }

    public void signIn(final Activity activity, SignInCallback callback) {
        signInCallback = callback;
        mActivity = activity;
        // Without Play services the failure is reported at once with code 2, on the caller's
        // thread, and no Google screen is shown.
        if (!CommonFunctionUtils.checkPlayServices(activity)) {
            onSignInFailure(2, "com_veldatix_sdk_toast_google_play_service_unavailable");
        } else {
            actionType = ACTION_SIGN_IN;
            // The sign-in intent is started inside onComplete, which fires whether the sign-out
            // succeeded or failed, so the screen opens in both cases and only after the sign-out
            // task has finished.
            mGoogleSignClient.signOut().addOnCompleteListener( activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    YGLog.d("onComplete: google logout before signIn");
                    Intent signInIntent = mGoogleSignClient.getSignInIntent();
                    activity.startActivityForResult(signInIntent, Constants.REQUEST_CODE_GOOGLE_SIGN_IN);
                }
            });
        }
    }

    /**
     * Acts only when BaseInfo says a Google sign-in is active; otherwise it returns without
     * invoking callback. Both Google flags are cleared after the sign-out task completes, whatever
     * its outcome.
     */
    public void signOut(final Activity activity, final SignOutCallback callback) {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        if (baseInfo.isGoogleSignIn) {
            mGoogleSignClient.signOut()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            GlobalSettings.getInstance().getBaseInfo().isGoogleSignIn = false;
                            GlobalSettings.getInstance().getBaseInfo().isBindGoogle = false;
                            callback.onSuccess();
                            YGLog.d("onSuccess: google logout");
                        }
                    });
        }
    }

    /**
     * Copies the account fields into a GoogleResult; any getter can return null and the values are
     * passed along unchanged. actionType then decides whether the result signs in or binds.
     */
    protected void onGoogleSignInSuccess(GoogleSignInAccount acct) {
        String name = acct.getDisplayName();
        String f_name = acct.getFamilyName();
        String g_name = acct.getGivenName();
        String email = acct.getEmail();
        String id = acct.getId();
        String idToken = acct.getIdToken();
        String serverAuthCode = acct.getServerAuthCode();
        Set<Scope> grantedScopes = acct.getGrantedScopes();
        Uri photoUrl = acct.getPhotoUrl();
        GoogleResult googleResult = new GoogleResult(name, f_name, g_name, email, id, idToken, serverAuthCode
                , grantedScopes, photoUrl);
        if (actionType == ACTION_SIGN_IN) {
            doSignIn(googleResult);
        } else if (actionType == ACTION_BINDING) {
            doBinding(googleResult);
        }
    }

    /**
     * Uses the same actionType routing as the success path. The sign-in branch reports through
     * onSignInFailure, which resolves msg as a resource name; the binding branch passes msg as is.
     */
    private void onGoogleSignInFailure(int code, String msg) {
        if (actionType == ACTION_SIGN_IN) {
            GlobalSettings.getInstance().getBaseInfo().isGoogleSignIn = false;
            onSignInFailure(code, msg);
        } else if (actionType == ACTION_BINDING) {
            onGoogleBindingFailure(msg);
        }
    }

    /**
     * Runs the network login off the calling thread and reports back only through mHandler, so the
     * callbacks and flag updates in onSignInSuccess and onSignInFailure happen on the handler's
     * thread.
     */
    private void doSignIn(final GoogleResult googleResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String errorMsg = "";
                JSONObject data = null;
                Message message = Message.obtain();
                try {
                    HttpResultData result = LoginService.getInstance().loginGoogle(googleResult);
                    // A null result or missing state leaves code at 0 and data null, which falls
                    // to the failure branch with an empty message.
                    if (result != null && result.state != null) {
                        code = result.state.optInt("code", 0);
                        errorMsg = result.state.optString("msg");
                        data = result.data;
                    }
                    // Success needs both data and code 1. For example, code 1 with no data object,
                    // or data with code 0, both post GOOGLE_SIGN_IN_FAILURE with the server's msg.
                    if (data != null && code == 1) {
                        String email = data.optString("email");
                        String uid = data.optString("uid");
                        String nick_name = data.optString("nick_name");
                        String profile = data.optString("profile");
                        String sid = data.optString("sid");
                        SignInResult signInResult = new SignInResult();
                        signInResult.setEmail(email);
                        signInResult.setNickname(nick_name);
                        signInResult.setUid(uid);
                        signInResult.setSid(sid);
                        signInResult.setProfile(profile);
                        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
                        baseInfo.signInResult = signInResult;

                        // The literal email value "empty" marks an account with no bound email;
                        // any other string, including the empty string optString gives for a
                        // missing field, counts as bound.
                        if(signInResult.getEmail().equals("empty")){
                            baseInfo.isBindEmail = false;
                        }else{
                            baseInfo.isBindEmail = true;
                        }
                        // signInResult and isBindEmail are written before sendMessage, so
                        // onSignInSuccess on the handler thread finds them set.
                        message.what = WorkHandler.GOOGLE_SIGN_IN_SUCCESS;
                        mHandler.sendMessage(message);
                    } else {
                        message.what = WorkHandler.GOOGLE_SIGN_IN_FAILURE;
                        message.obj = errorMsg;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    YGLog.e(errorMsg);
                    message.what = WorkHandler.GOOGLE_SIGN_IN_FAILURE;
                    message.obj = "com_veldatix_sdk_toast_sign_in_exception";
                    mHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    protected void onSignInSuccess() {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        baseInfo.isGoogleSignIn = true;
        // Relies on doSignIn having stored baseInfo.signInResult before posting
        // GOOGLE_SIGN_IN_SUCCESS, which is how this class reaches this method.
        baseInfo.signInResult.accountType = SignInResult.TYPE_ACCOUNT.GOOGLE;
        CommonFunctionUtils.setSharePreferences(mActivity, "loginType", "google");
        CommonFunctionUtils.setSharePreferences(mActivity, "isBindEmail", baseInfo.isBindEmail);
        if (signInCallback != null) {
            signInCallback.onSuccess(baseInfo.signInResult);
        }
    }

    protected void onSignInFailure(int code, String msg) {
        // msg is first treated as a string resource name, and the raw text is used only when that
        // lookup gives an empty string. For example, the key com_veldatix_sdk_toast_sign_in_failed
        // is shown as its resource text, while a server message is shown unchanged when the lookup
        // comes back empty.
        String errorMsg = ResourceUtils.getString(mActivity, msg);
        if (errorMsg.isEmpty()) {
            errorMsg = msg;
        }
        GlobalSettings.getInstance().getBaseInfo().isGoogleSignIn = false;
        if (signInCallback != null) {
            signInCallback.onFailure(code, errorMsg);
        }
    }

    /**
     * Mirrors signIn but sets ACTION_BINDING and stores a binding callback; failures here go
     * through onGoogleBindingFailure, which takes no code.
     */
    public void binding(final Activity activity, AccountBindingCallback callback) {
        accountBindingCallback = callback;
        mActivity = activity;
        if (!CommonFunctionUtils.checkPlayServices(activity)) {
            onGoogleBindingFailure("com_veldatix_sdk_toast_google_play_service_unavailable");
        } else {
            actionType = ACTION_BINDING;
            mGoogleSignClient.signOut().addOnCompleteListener( activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    YGLog.d("onComplete: google logout before signIn");
                    Intent signInIntent = mGoogleSignClient.getSignInIntent();
                    activity.startActivityForResult(signInIntent, Constants.REQUEST_CODE_GOOGLE_SIGN_IN);
                }
            });
        }
    }

    /**
     * Sends only the Google id and ID token to LoginService.bindGoogle on a new thread and maps
     * the response to one of three handler messages.
     */
    private void doBinding(final GoogleResult googleResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                JSONObject data = null;
                BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
                Message message = Message.obtain();
                HttpResultData result = LoginService.getInstance().bindGoogle(googleResult.getId(), googleResult.getIdToken());
                YGLog.d("HttpResultData result:" + result);
                String errorMsg = "";
                try {
                    if (result != null && result.state != null) {
                        code = result.state.optInt("code", 0);
                        errorMsg = result.state.optString("msg");
                        data = result.data;
                    }
                    // Code 1 with data means the account is bound now. Code 0 with data carries
                    // has_bound for a decision in onGoogleBind. Anything else, such as a null
                    // result, is a failure with the server message.
                    if (data != null && code == 1) {
                        // getInt throws when has_bound is missing or not a number, which lands in
                        // the catch block and reports a failure.
                        baseInfo.forceBind = result.data.getInt("has_bound");
                        message.what = WorkHandler.GOOGLE_BINDING_SUCCESS;
                        mHandler.sendMessage(message);
                    } else if (data != null && code == 0) {
                        baseInfo.forceBind = result.data.getInt("has_bound");
                        message.what = WorkHandler.GOOGLE_BIND;
                        mHandler.sendMessage(message);
                    } else {
                        message.what = WorkHandler.GOOGLE_BINDING_FAILURE;
                        message.obj = errorMsg;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    message.what = WorkHandler.GOOGLE_BINDING_FAILURE;
                    message.obj = "com_veldatix_sdk_toast_sign_in_exception";
                    mHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Both Google flags are set true before notifying, so the callback sees the updated BaseInfo.
     */
    private void onGoogleBindingSuccess() {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        baseInfo.isGoogleSignIn = true;
        baseInfo.isBindGoogle = true;
        accountBindingCallback.onSuccess();
    }

    /**
     * Clears both Google flags and forwards msg unchanged, without the resource lookup that
     * onSignInFailure applies.
     */
    private void onGoogleBindingFailure(String msg) {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        baseInfo.isGoogleSignIn = false;
        baseInfo.isBindGoogle = false;
        accountBindingCallback.onFailure(msg);
    }

    /**
     * forceBind comes from has_bound in the code 0 response. Only the value 1 hands control to the
     * caller through onBind; any other value, for example 0, ends the binding as a failure with a
     * fixed message.
     */
    private void onGoogleBind() {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        YGLog.d("forceBind:" + baseInfo.forceBind);
        if (baseInfo.forceBind == 1) {
            accountBindingCallback.onBind();
        } else {
            baseInfo.isGoogleSignIn = false;
            baseInfo.isBindGoogle = false;
            onGoogleBindingFailure("連鎖失敗！");
        }
    }

    /**
     * The host activity has to forward its results here. Any request code other than
     * REQUEST_CODE_GOOGLE_SIGN_IN, an unsuccessful result or a missing account is treated as a
     * failed Google sign-in with code 2.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        GoogleSignInAccount acct = result.getSignInAccount();
        if (requestCode == Constants.REQUEST_CODE_GOOGLE_SIGN_IN && result.isSuccess() && acct != null) {
            onGoogleSignInSuccess(acct);
        } else {
            onGoogleSignInFailure(2, "com_veldatix_sdk_toast_sign_in_failed");
        }
    }


    /**
     * Brings worker-thread outcomes back to the Looper thread it was created on; each what value
     * maps to one GoogleAccount method.
     */
    private static class WorkHandler extends Handler {
        public static final int GOOGLE_SIGN_IN_SUCCESS = 1;
        public static final int GOOGLE_SIGN_IN_FAILURE = 2;
        public static final int GOOGLE_BINDING_SUCCESS = 3;
        public static final int GOOGLE_BINDING_FAILURE = 4;
        public static final int GOOGLE_BIND = 5;
        /**
         * Held weakly, so a queued message does not keep the GoogleAccount reachable; if it has
         * been collected, the message is ignored.
         */
        WeakReference<GoogleAccount> ref;

        public WorkHandler(GoogleAccount account) {
            ref = new WeakReference<>(account);
        }

        @Override
        public void handleMessage(Message msg) {
            GoogleAccount account = ref.get();
            if (account != null) {
                switch (msg.what) {
                    case GOOGLE_SIGN_IN_SUCCESS:
                        account.onSignInSuccess();
                        break;
                    case GOOGLE_SIGN_IN_FAILURE:
                        // The failure code handed to the callback is msg.what itself, so server
                        // and exception failures arrive as code 2, the same as other sign-in
                        // failures.
                        account.onSignInFailure(msg.what, (String) msg.obj);
                        break;
                    case GOOGLE_BINDING_SUCCESS:
                        account.onGoogleBindingSuccess();
                        break;
                    case GOOGLE_BINDING_FAILURE:
                        account.onGoogleBindingFailure((String) msg.obj);
                        break;
                    case GOOGLE_BIND:
                        account.onGoogleBind();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
