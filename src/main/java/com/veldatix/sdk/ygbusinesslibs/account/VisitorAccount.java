/*
 * Signs in as a visitor in three hops. signIn stores the activity and the callback in the
 * singleton, a new thread calls LoginService.loginVisitor and parses the answer, and a Message
 * carries success or failure to WorkHandler, which calls back on its Looper's thread. On success
 * the parsed SignInResult goes into the shared BaseInfo on the worker thread, and the handler step
 * saves the login type and bind flag before calling back. Because state lives in fields, a second
 * signIn before the first answers replaces the activity and callback that both answers use.
 */
package com.veldatix.sdk.ygbusinesslibs.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.veldatix.sdk.ygbusinesslibs.common.BaseInfo;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.interfaces.Func1;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.network.HttpResultData;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Singleton for visitor (guest) sign-in: the server keeps one account per device id. The server
 * result is posted back on the thread that called signIn.
 */
public class VisitorAccount {

    private Activity mActivity;
    /**
     * Created on the first signIn and reused, so it stays bound to the Looper of the thread that
     * made the first call; that thread must have a Looper.
     */
    private WorkHandler mHandler;
    private Func1<SignInResult> signInCallback;

    private VisitorAccount() {
    }

    private static class SingletonHolder {
        static VisitorAccount instance = new VisitorAccount();
    }

    public static VisitorAccount getInstance() {
        return SingletonHolder.instance;
    }

    public void signIn(Activity activity, Func1<SignInResult> callback) {
        mActivity = activity;
        signInCallback = callback;
        if (mHandler == null) {
            mHandler = new WorkHandler(this);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no result or no state, code stays 0 and the branch below reports failure
                // with an empty message.
                int code = 0;
                String errorMsg = "";
                JSONObject data = null;
                // Every path sets what before the message is sent.
                Message message = Message.obtain();
                try {
                    HttpResultData result = LoginService.getInstance().loginVisitor(mActivity);
                    if (result != null && result.state != null) {
                        code = result.state.optInt("code", 0);
                        errorMsg = result.state.optString("msg");
                        data = result.data;
                    }
                    // Only state code 1 together with a data object counts as success; for
                    // example, code 1 without data, or code 0 with data, fails.
                    if (data != null && code == 1) {
                        SignInResult signInResult = new SignInResult();
                        signInResult.setEmail(data.optString("email"));
                        signInResult.setNickname(data.optString("nick_name"));
                        signInResult.setUid(data.optString("uid"));
                        signInResult.setSid(data.optString("sid"));
                        signInResult.setProfile(data.optString("profile"));
                        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
                        // Written from the worker thread, before the handler runs.
                        baseInfo.signInResult = signInResult;
                        // The server sends the literal "empty" when no email is bound.
                        baseInfo.isBindEmail = !"empty".equals(signInResult.getEmail());
                        message.what = WorkHandler.SIGN_IN_SUCCESS;
                    } else {
                        message.what = WorkHandler.SIGN_IN_FAILURE;
                        message.obj = errorMsg;
                    }
                } catch (Exception e) {
                    YGLog.e("loginVisitor exception " + e);
                    message.what = WorkHandler.SIGN_IN_FAILURE;
                    // Here obj is a resource name, not text; onSignInFailure turns it into the
                    // localized message.
                    message.obj = "com_veldatix_sdk_toast_sign_in_exception";
                }
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Stores "visitor" as the login type, which the automatic sign-in reads.
     */
    private void onSignInSuccess() {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        // Runs on the handler's thread and reads the signInResult the worker thread stored just
        // before.
        baseInfo.signInResult.accountType = SignInResult.TYPE_ACCOUNT.VISITOR;
        CommonFunctionUtils.setSharePreferences(mActivity, "loginType", "visitor");
        CommonFunctionUtils.setSharePreferences(mActivity, "isBindEmail", baseInfo.isBindEmail);
        if (signInCallback != null) {
            signInCallback.onSuccess(baseInfo.signInResult);
        }
    }

    /**
     * msg is first looked up as a string resource name; the raw text is used when none matches.
     */
    private void onSignInFailure(int code, String msg) {
        // For example, "com_veldatix_sdk_toast_sign_in_exception" resolves to its string, while a
        // server message that names no resource is passed through as it is.
        String errorMsg = ResourceUtils.getString(mActivity, msg);
        if (errorMsg.isEmpty()) {
            errorMsg = msg;
        }
        if (signInCallback != null) {
            signInCallback.onFailure(code, errorMsg);
        }
    }

    private static class WorkHandler extends Handler {
        public static final int SIGN_IN_SUCCESS = 1;
        public static final int SIGN_IN_FAILURE = 2;

        /**
         * Weak so the handler doesn't keep the account alive; the singleton holder keeps a strong
         * reference, so get returns it.
         */
        private WeakReference<VisitorAccount> ref;

        public WorkHandler(VisitorAccount account) {
            ref = new WeakReference<>(account);
        }

        @Override
        public void handleMessage(Message msg) {
            VisitorAccount account = ref.get();
            if (account != null) {
                // Unknown what values are ignored.
                switch (msg.what) {
                    case SIGN_IN_SUCCESS:
                        account.onSignInSuccess();
                        break;
                    case SIGN_IN_FAILURE:
                        account.onSignInFailure(msg.what, (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
