/*
 * Signs in through the Twitter SDK and then with the backend via a shared singleton. init
 * configures the SDK with a consumer key and secret read from string resources, creates the result
 * handler on the calling thread, and publishes the auth client's request code in Constants. signIn
 * starts authorization, and once the host forwards onActivityResult, twitterSignCallback receives
 * the session. A worker thread then calls LoginService.loginTwitter and posts the outcome to
 * WorkHandler, which updates BaseInfo and shared preferences and calls the stored SignInCallback.
 */
package com.veldatix.sdk.ygbusinesslibs.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.veldatix.sdk.ygbusinesslibs.common.BaseInfo;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignOutCallback;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.network.HttpResultData;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TwitterAccount {


    private WorkHandler mHandler;
    private Activity mActivity;
    private SignInCallback signInCallback;
    /**
     * volatile so that the double-checked creation in getTwitterAuthClient publishes a fully built
     * client to other threads.
     */
    private volatile TwitterAuthClient authClient;


    /**
     * Resource names looked up in init, not the key and secret themselves.
     */
    private final String CONSUMER_KEY = "twitter_consumer_key";
    private final String CONSUMER_SECRET = "twitter_consumer_secret";

    /**
     * Drops pending WorkHandler messages, so a finished worker's result never reaches
     * signInCallback; does nothing before init because of the null check.
     */
    public void clearHandlerQueue() {
        if(mHandler!=null)
            mHandler.removeCallbacksAndMessages(null);
    }

    private TwitterAccount() {
    }

    private static class SingletonHolder {
        static TwitterAccount instance = new TwitterAccount();
    }

    public static TwitterAccount getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Lazily creates one shared client; the second null check inside the lock stops two threads
     * from each creating one.
     */
    public TwitterAuthClient getTwitterAuthClient() {
        if (authClient == null) {
            synchronized (TwitterAccount.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    /**
     * Twitter.initialize runs before the auth client is first requested. The client's request code
     * is then copied into Constants so the host can recognise the matching activity result.
     */
    public void init(Activity activity) {
        // Created here, so it is bound to the calling thread's Looper and sign-in callbacks run on
        // that thread.
        mHandler = new WorkHandler(this);
        String twitter_consumer_key = ResourceUtils.getString(activity, CONSUMER_KEY);
        String twitter_consumer_secret = ResourceUtils.getString(activity, CONSUMER_SECRET);
        TwitterConfig config = new TwitterConfig.Builder(activity)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(twitter_consumer_key, twitter_consumer_secret))//pass the created app Consumer KEY and Secret also called API Key and Secret
                .debug(true)
                .build();
        Twitter.initialize(config);
        Constants.REQUEST_CODE_TWITTER_SIGN_IN = getInstance().getTwitterAuthClient().getRequestCode();
    }

    /**
     * Replaces any earlier activity and callback; the outcome arrives in twitterSignCallback only
     * after the host forwards onActivityResult.
     */
    public void signIn(Activity activity, SignInCallback callback) {
        this.mActivity = activity;
        signInCallback = callback;
        getTwitterAuthClient().authorize(activity, twitterSignCallback);
    }
    Callback<TwitterSession> twitterSignCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            // The token and secret come from the SDK's active session, while the user id comes
            // from the result; doSignIn receives all three.
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            TwitterAuthToken authToken = session.getAuthToken();
            String token = authToken.token;
            String secret = authToken.secret;
            String twitterId = String.valueOf(result.data.getUserId());

            TwitterAccount.this.doSignIn(twitterId, token, secret);
        }

        @Override
        public void failure(TwitterException exception) {
            // Reported with code 2 and the exception text; onSignInFailure first tries that text
            // as a resource name.
            onTwitterSignInFailure(2, exception.getMessage());
        }
    };

    private void onTwitterSignInSuccess(String twitterID, String token, String tokenSecret) {
        GlobalSettings.getInstance().getBaseInfo().isFacebookSignIn = true;
    }

    private void onTwitterSignInFailure(int code, String msg) {
        GlobalSettings.getInstance().getBaseInfo().isFacebookSignIn = false;
        onSignInFailure(code, msg);
    }

    /**
     * Follows the same shape as the Google flow: a network call on a new thread, success only for
     * code 1 with data, and every outcome posted to mHandler. Unlike the Google flow it does not
     * update isBindEmail, so onSignInSuccess stores whatever value is already in BaseInfo.
     */
    private void doSignIn(final String twitterID, final String token,final String tokenSecret) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code=0;
                String errorMsg = "";
                JSONObject data = null;
                Message message = Message.obtain();
                try {
                    HttpResultData result = LoginService.getInstance().loginTwitter(twitterID, token, tokenSecret);
                    if (result != null && result.state != null) {
                        code = result.state.optInt("code", 0);
                        errorMsg = result.state.optString("msg");
                        data = result.data;
                    }
                    if (data != null && code== 1) {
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
                        // Stored before SIGN_IN_SUCCESS is posted, so onSignInSuccess can pass it
                        // to the callback.
                        baseInfo.signInResult = signInResult;
                        message.what = WorkHandler.SIGN_IN_SUCCESS;
                        mHandler.sendMessage(message);
                    } else {
                        message.what = WorkHandler.SIGN_IN_FAILURE;
                        message.obj = errorMsg;
                        mHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    YGLog.e("com_veldatix_sdk_toast_sign_in_exception");
                    message.what = WorkHandler.SIGN_IN_FAILURE;
                    message.obj = "com_veldatix_sdk_toast_sign_in_exception";
                    mHandler.sendMessage(message);
                    e.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Runs on the handler thread; records the login type as "twitter" and persists the current
     * isBindEmail, using the activity from the latest signIn.
     */
    private void onSignInSuccess() {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        baseInfo.isFacebookSignIn = true;
        CommonFunctionUtils.setSharePreferences(mActivity, "loginType", "twitter");
        CommonFunctionUtils.setSharePreferences(mActivity, "isBindEmail", baseInfo.isBindEmail);
        if (signInCallback != null) {
            signInCallback.onSuccess(baseInfo.signInResult);
        }
    }

    /**
     * msg is looked up as a string resource name first; when that gives an empty string, the raw
     * text is passed on.
     */
    private void onSignInFailure(int code, String msg) {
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
     * Only clears BaseInfo flags and calls back synchronously; it makes no Twitter SDK call and
     * does not check whether a Twitter sign-in is active.
     */
    public void signOut(Activity activity, SignOutCallback callback) {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        baseInfo.isFacebookSignIn = false;
        baseInfo.isBindFacebook = false;
        callback.onSuccess();
    }


    /**
     * Forwards every result to the auth client, which delivers Twitter's outcome to
     * twitterSignCallback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTwitterAuthClient().onActivityResult(requestCode,resultCode,data);
    }


    /**
     * Only SIGN_IN_SUCCESS and SIGN_IN_FAILURE are dispatched; any other what value is ignored, as
     * are messages that arrive after the weakly held account has been collected.
     */
    private static class WorkHandler extends Handler {
        public static final int SIGN_IN_SUCCESS = 1;
        public static final int SIGN_IN_FAILURE = 2;
        public static final int FACEBOOK_BINDING_SUCCESS = 3;
        public static final int FACEBOOK_BINDING_FAILURE = 4;
        public static final int FACEBOOK_BIND = 5;
        public static final long DELAY_TIME=500;

        private WeakReference<TwitterAccount> ref;
        public WorkHandler(TwitterAccount account) {
            this.ref = new WeakReference<>(account);
        }

        @Override
        public void handleMessage(Message msg) {
            TwitterAccount account = ref.get();
            if (account != null) {
                switch (msg.what) {
                    case SIGN_IN_SUCCESS:
                        account.onSignInSuccess();
                        break;
                    case SIGN_IN_FAILURE:
                        // The code given to the callback is msg.what, so backend and exception
                        // failures arrive as 2.
                        account.onSignInFailure(msg.what, (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
