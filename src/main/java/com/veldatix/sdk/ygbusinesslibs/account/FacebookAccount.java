/*
 * Signs in with Facebook, or binds a Facebook identity to the current account, using the Facebook
 * LoginManager flow followed by a server call. signIn() and binding() each set actionType,
 * register a listener on the shared CallbackManager and start a login that asks for
 * public_profile. The host Activity must pass its results to onActivityResult() for that listener
 * to fire. actionType then routes the Facebook outcome to doSignIn() or doBinding(), which call
 * LoginService on a new thread and post the result to the handler made in init(). The handler
 * methods update the shared BaseInfo flags and shared preferences, then call the caller's
 * callback.
 */
package com.veldatix.sdk.ygbusinesslibs.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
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
import java.util.Collections;

import org.json.JSONObject;

/**
 * 管理Facebook登录和绑定的类，包含如下功能：
 * <ul>
 *     <li>1）Facebook登录</li>
 *     <li>2）登出Facebook</li>
 *     <li>3）Facebook绑定账号</li>
 * </ul>
 */

public class FacebookAccount {
    /**
     * Values for actionType. The last signIn() or binding() call decides which path a later
     * Facebook result takes.
     */
    private static int ACTION_SIGN_IN   = 1;
    private static int ACTION_BINDING   = 2;

    /**
     * Shared by both flows. If binding() runs after signIn() but before the login returns, the
     * returning result is handled as a binding.
     */
    private int actionType;

    /**
     * Set by signIn() and binding(). It is used later to resolve string resources and write shared
     * preferences, so it must still be usable when the results arrive.
     */
    private Activity mActivity;
    private SignInCallback signInCallback;
    private AccountBindingCallback accountBindingCallback;
    private WorkHandler mHandler;
    /**
     * Created in init(). It gets login results only through onActivityResult(), which skips
     * forwarding while this is null.
     */
    private CallbackManager callbackManager;

    public void clearHandlerQueue() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Bound to the looper of the thread that calls init(), with the account held weakly. Messages
     * that arrive after the reference is cleared are ignored.
     */
    private static class WorkHandler extends Handler {

        public static final int SIGN_IN_SUCCESS = 1;
        public static final int SIGN_IN_FAILURE = 2;
        public static final int FACEBOOK_BINDING_SUCCESS = 3;
        public static final int FACEBOOK_BINDING_FAILURE = 4;
        public static final int FACEBOOK_BIND = 5;

        public static final long DELAY_TIME = 500;

        private WeakReference<FacebookAccount> ref;

        public WorkHandler(FacebookAccount facebookAccount) {
            ref = new WeakReference<FacebookAccount>(facebookAccount);
        }

        @Override
        public void handleMessage(Message msg) {
            FacebookAccount facebookAccount = ref.get();
            if (facebookAccount != null) {
                switch (msg.what) {
                    case SIGN_IN_SUCCESS:
                        facebookAccount.onSignInSuccess();
                        break;
                    case SIGN_IN_FAILURE:
                        // msg.what is passed as the code. Example: a server-side sign-in failure
                        // has what equal to SIGN_IN_FAILURE, which is 2, so the caller receives
                        // code 2.
                        facebookAccount.onSignInFailure(msg.what, (String) msg.obj);
                        break;
                    case FACEBOOK_BINDING_SUCCESS:
                        facebookAccount.onFacebookBindingSuccess();
                        break;
                    case FACEBOOK_BINDING_FAILURE:
                        facebookAccount.onFacebookBindingFailure((String) msg.obj);
                        break;
                    case FACEBOOK_BIND:
                        facebookAccount.onFacebookBind();
                        break;
                }
            }
        }
    }

    private static class SingletonHolder{
        static FacebookAccount instance = new FacebookAccount();
    }


    private FacebookAccount(){

    }

    public static FacebookAccount getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Must run before signIn() or binding(), since they register on callbackManager and the worker
     * threads post to mHandler. It also stores the SDK's login request code in Constants so the
     * host can match the activity result.
     */
    public void init(Activity activity) {
        callbackManager = CallbackManager.Factory.create();
        Constants.REQUEST_CODE_FACEBOOK_SIGN_IN = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
        mHandler = new WorkHandler(this);
    }


    public void signIn(Activity activity, SignInCallback callback) {
        mActivity = activity;
        signInCallback = callback;
        // Set before the login starts, so the Facebook result, which arrives later, is routed to
        // doSignIn().
        actionType = ACTION_SIGN_IN;

        // The listener only forwards to onFacebookSignInSuccess and onFacebookSignInFailure, which
        // branch on actionType. The flow is therefore decided when the result arrives, not by
        // which listener was registered.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                String userId = accessToken.getUserId();
                String token = accessToken.getToken();
                onFacebookSignInSuccess(userId, token);
            }

            @Override
            public void onCancel() {
                // The failure text is a string resource name. The sign-in path resolves it through
                // ResourceUtils, while the binding path passes it on unchanged.
                onFacebookSignInFailure(2, "com_veldatix_sdk_toast_sign_in_cancel");
                YGLog.e("登录取消");
            }

            @Override
            public void onError(FacebookException exception) {
                YGLog.e("登录错误:" + exception);
                onFacebookSignInFailure(2, "com_veldatix_sdk_toast_sign_in_failed");
                // After an authorization error, the Facebook session is also logged out, in
                // addition to reporting the failure.
                if (exception instanceof FacebookAuthorizationException) {
                    LoginManager.getInstance().logOut();
                }
            }
        });

        CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.setDefaultAudience(loginManager.getDefaultAudience());
        loginManager.setLoginBehavior(loginManager.getLoginBehavior());
        // Starts the Facebook login from the given activity, asking only for public_profile. The
        // outcome comes back through onActivityResult().
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    /**
     * Only the Facebook step is done at this point. For sign-in, isFacebookSignIn is set before
     * the server call. doSignIn or doBinding then sends the Facebook user id and access token to
     * the server.
     */
    private void onFacebookSignInSuccess(String userId, String token) {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        if (actionType == ACTION_SIGN_IN) {
            baseInfo.isFacebookSignIn = true;
            doSignIn(userId, token);
        } else if(actionType == ACTION_BINDING) {
            doBinding(userId, token);
        }
    }

    /**
     * Clears isFacebookSignIn for either flow, then passes code and msg to the sign-in or binding
     * failure handler chosen by actionType. This runs directly from the Facebook listener, not
     * through mHandler.
     */
    private void onFacebookSignInFailure(int code, String msg) {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();

        baseInfo.isFacebookSignIn = false;
        if (actionType == ACTION_SIGN_IN) {
            onSignInFailure(code, msg);
        } else if(actionType == ACTION_BINDING) {
            onFacebookBindingFailure(msg);
        }


    }

    private void doSignIn(String userId, String token) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int code=0;
                String msg="";
                JSONObject data = null;
                Message message=Message.obtain();
                try {
                    // Blocking server sign-in on this worker thread. Anything it throws is caught
                    // below and reported with a fixed resource key.
                    HttpResultData result = LoginService.getInstance().loginFacebook(userId, token);

                    if(result != null && result.state != null){
                        code = result.state.optInt("code", 0);
                        msg = result.state.optString("msg");
                        data = result.data;
                    }
                    if(data != null && code == 1 ) {
                        // optString does not throw for a missing field, so only a missing data
                        // object or a code other than 1 leads to failure.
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
                        // The result is stored in the shared BaseInfo before the message is
                        // posted, so onSignInSuccess reads it from there on the handler thread.
                        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
                        baseInfo.signInResult = signInResult;
                        // Only the exact text "empty" sets isBindEmail to false. Any other value,
                        // including a missing field, sets it to true.
                        if ("empty".equals(baseInfo.signInResult.getEmail())) {
                            baseInfo.isBindEmail = false;
                        } else {
                            baseInfo.isBindEmail = true;
                        }
                        // Sent without delay, unlike binding results, which wait 500 ms.
                        message.what=WorkHandler.SIGN_IN_SUCCESS;
                        mHandler.sendMessage(message);
                    } else {
                        message.what=WorkHandler.SIGN_IN_FAILURE;
                        message.obj= msg;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    YGLog.e("com_veldatix_sdk_toast_sign_in_exception");
                    message.what=WorkHandler.SIGN_IN_FAILURE;
                    message.obj = "com_veldatix_sdk_toast_sign_in_exception";
                    mHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Saves the login type and the email-binding flag to shared preferences through mActivity
     * before calling back.
     */
    private void onSignInSuccess() {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        baseInfo.isFacebookSignIn = true;
        CommonFunctionUtils.setSharePreferences(mActivity, "loginType", "facebook");
        CommonFunctionUtils.setSharePreferences(mActivity, "isBindEmail", baseInfo.isBindEmail);
        if (signInCallback != null) {
            signInCallback.onSuccess(baseInfo.signInResult);
        }
    }

    private void onSignInFailure(int code, String msg) {
        // msg is either a resource name or server text. When the lookup yields an empty string,
        // the raw msg is reported instead.
        String errorMsg = ResourceUtils.getString(mActivity, msg);
        if (errorMsg.isEmpty()) {
            errorMsg = msg;
        }
        GlobalSettings.getInstance().getBaseInfo().isFacebookSignIn = false;
        if (signInCallback != null) {
            signInCallback.onFailure(code, errorMsg);
        }
    }

    /**
     * 绑定Facebook
     *
     * @param activity
     */
    public void binding(Activity activity, AccountBindingCallback callback) {
        // Same login flow as signIn(), but ACTION_BINDING sends the Facebook result on to
        // doBinding().
        accountBindingCallback=callback;
        mActivity=activity;
        actionType = ACTION_BINDING;
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                String userId = accessToken.getUserId();
                String token = accessToken.getToken();
                onFacebookSignInSuccess(userId, token);
            }

            @Override
            public void onCancel() {
                onFacebookSignInFailure(2, "com_veldatix_sdk_toast_sign_in_cancel");
                YGLog.e("登录取消");
            }

            @Override
            public void onError(FacebookException exception) {
                YGLog.e("登录错误:" + exception);
                onFacebookSignInFailure(2, "com_veldatix_sdk_toast_sign_in_failed");
                if (exception instanceof FacebookAuthorizationException) {
                    LoginManager.getInstance().logOut();
                }
            }
        });

        CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.setDefaultAudience(loginManager.getDefaultAudience());
        loginManager.setLoginBehavior(loginManager.getLoginBehavior());
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    private void doBinding(String userId, String token) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
                int code=0;
                JSONObject data = null;
                Message message=Message.obtain();
                String msg="";
                HttpResultData result = LoginService.getInstance().bindFacebook(userId, token);
                try {
                    if(result != null && result.state != null){
                        code = result.state.optInt("code", 0);
                        msg = result.state.optString("msg");
                        data = result.data;
                    }
                    // Code 1 with data is a new binding. Code 0 with data goes to onFacebookBind,
                    // which checks has_bound. Anything else is a failure carrying the server's
                    // msg.
                    if(data != null && code == 1 ) {
                        // getInt throws if has_bound is missing, which turns the response into a
                        // failure with the exception text. All three outcomes are posted with the
                        // 500 ms delay.
                        baseInfo.forceBind = result.data.getInt("has_bound");
                        message.what= WorkHandler.FACEBOOK_BINDING_SUCCESS;
                        mHandler.sendMessageDelayed(message,WorkHandler.DELAY_TIME);
                    } else if(data != null && code == 0) {
                        baseInfo.forceBind = result.data.getInt("has_bound");
                        message.what= WorkHandler.FACEBOOK_BIND;
                        mHandler.sendMessageDelayed(message,WorkHandler.DELAY_TIME);
                    } else {
                        message.what= WorkHandler.FACEBOOK_BINDING_FAILURE;
                        message.obj= msg;
                        mHandler.sendMessageDelayed(message,WorkHandler.DELAY_TIME);
                    }

                } catch(Exception e) {
                    message.what= WorkHandler.FACEBOOK_BINDING_FAILURE;
                    // the handler reads obj as a String
                    message.obj=e.toString();
                    mHandler.sendMessageDelayed(message,WorkHandler.DELAY_TIME);
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Marks Facebook as signed in and bound in BaseInfo before notifying the caller.
     */
    private void onFacebookBindingSuccess() {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        baseInfo.isFacebookSignIn = true;
        baseInfo.isBindFacebook = true;
        accountBindingCallback.onSuccess();
    }

    /**
     * forceBind holds the has_bound value that doBinding saved. Example: has_bound 1 calls
     * onBind() and leaves the flags as they are; has_bound 0 clears both Facebook flags and
     * reports the fixed failure text.
     */
    private void onFacebookBind() {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        YGLog.d("forceBind:" + baseInfo.forceBind);
        if (baseInfo.forceBind == 1) {
            accountBindingCallback.onBind();
        } else {
            baseInfo.isFacebookSignIn = false;
            baseInfo.isBindFacebook = false;
            onFacebookBindingFailure("連鎖失敗！");
        }
    }

    /**
     * Clears both Facebook flags, then calls the binding callback. It is reached from the handler,
     * from onFacebookBind, and directly from a cancelled or failed Facebook login during binding.
     */
    private void onFacebookBindingFailure(String message) {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        baseInfo.isFacebookSignIn = false;
        baseInfo.isBindFacebook = false;
        accountBindingCallback.onFailure(message);
    }


    // 注销
    public void signOut(Activity activity, SignOutCallback callback) {
        // Logs out of Facebook only when BaseInfo says a Facebook sign-in is active, but always
        // clears both flags and reports success. No server call is made.
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();

        if (baseInfo.isFacebookSignIn) {
            LoginManager.getInstance().logOut();
        }
        baseInfo.isFacebookSignIn = false;
        baseInfo.isBindFacebook = false;
        callback.onSuccess();
    }


    /**
     * The host Activity must forward its results here. The CallbackManager matches the request
     * code and fires the registered login listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


}
