/*
 * Runs email account operations against LoginService: sign-in, registration, password verify,
 * change and reset, auth codes, and binding, changing or unbinding an email. Each public operation
 * stores its callback, and often the Activity, in a field, then starts a new thread that reads the
 * state code from the HttpResultData. That thread posts a Message whose what value picks the
 * matching on...Success or on...Failure method. Those methods run on the Looper thread that called
 * init, update the shared BaseInfo from GlobalSettings and the login list, and then call the
 * stored callback. init must run before any operation so that mHandler exists.
 */
package com.veldatix.sdk.ygbusinesslibs.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.veldatix.sdk.ygbusinesslibs.common.BaseInfo;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.interfaces.AccountRegisterCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.CheckAuthCodeCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.ModifyPasswordCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.RequestAuthCodeCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.ResetPasswordCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignOutCallback;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.network.HttpResultData;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * There is one shared instance, and each call overwrites the callback and Activity fields. So if
 * two calls of the same operation overlap, both results go to the callback of the later call.
 */
public class EmailAccount {

    /**
     * Activity used for login-list and shared-preference writes. init and several operations set
     * it, and it is cleared to null after the register, modify-password and reset-password results
     * are handled.
     */
    private Activity mActivity;

    /**
     * Each callback field belongs to one operation and is replaced, not queued, on every call of
     * that operation.
     */
    private SignInCallback mSignInCallback;

    private AccountRegisterCallback mRegisterCallback;

    private ModifyPasswordCallback mModifyPasswordCallback;

    private CheckAuthCodeCallback mCheckAuthCodeCallback;

    private RequestAuthCodeCallback mRequestAuthCodeCallback;

    private ResetPasswordCallback mResetPasswordCallback;

    /**
     * Read by onVerifyPasswordSuccess and onVerifyPasswordFailure, which skip the call when it is
     * null.
     */
    OperateCallback<String> mVerifyPasswordCallback;

    private OperateCallback<SignInResult> getBindingEmailCallback;

    private OperateCallback<String> bindEmailCallback;

    private OperateCallback<String> unbindEmailCallback;

    private OperateCallback<String> verifyBindingEmailCallback;

    private OperateCallback<String> getRegisterAuthCodeCallback;

    private OperateCallback<String> changeBindingEmailCallback;



    /**
     * Created by init and used by every worker thread to post its result, so it must be set before
     * any operation starts or no result can be delivered.
     */
    private WorkHandler mHandler;

    /**
     * Dispatches result messages on the Looper of the thread that created it, turning each what
     * code into a call on the EmailAccount. The account is held through a WeakReference so that a
     * pending message does not by itself keep it reachable.
     */
    private static class WorkHandler extends Handler{

        private WeakReference<EmailAccount> ref;

        /**
         * Result codes posted by the worker threads. Each must be unique because handleMessage
         * switches on them, and each success/failure pair feeds the two result methods of one
         * operation.
         */
        public static final int SIGN_IN_SUCCESS = 1;
        public static final int SIGN_IN_FAILURE = 2;

        public static final int REGISTER_SUCCESS = 3;
        public static final int REGISTER_FAILURE = 4;

        public static final int MODIFY_PASSWORD_SUCCESS = 5;
        public static final int MODIFY_PASSWORD_FAILURE = 6;

        public static final int REQUEST_AUTH_CODE_SUCCESS = 7;
        public static final int REQUEST_AUTH_CODE_FAILURE = 8;

        public static final int VERIFY_AUTH_CODE_SUCCESS = 9;
        public static final int VERIFY_AUTH_CODE_FAILURE = 16;


        public static final int RESET_PASSWORD_SUCCESS = 17;
        public static final int RESET_PASSWORD_FAILURE = 18;

        public static final int BIND_EMAIL_SUCCESS = 19;
        public static final int BIND_EMAIL_FAILURE = 20;
        public static final int UNBIND_EMAIL_SUCCESS = 21;
        public static final int UNBIND_EMAIL_FAILURE = 22;


        public static final int GET_REGISTER_AUTH_CODE_SUCCESS = 23;
        public static final int GET_REGISTER_AUTH_CODE_FAILURE = 24;

        public  static final int VERIFY_PASSWORD_SUCCESS = 25;
        public static final int VERIFY_PASSWORD_FAILURE = 32;

        public static final int GET_BINDING_EMAIL_SUCCESS = 33;
        public static final int GET_BINDING_EMAIL_FAILURE = 34;

        public static final int VERIFY_BINDING_EMAIL_SUCCESS = 35;
        public static final int VERIFY_BINDING_EMAIL_FAILURE = 36;

        public static final int CHANGE_BINDING_EMAIL_SUCCESS = 37;
        public static final int CHANGE_BINDING_EMAIL_FAILURE = 38;

        /**
         * Zero delay, so every sendMessageDelayed call here queues the message at once, the same
         * as sendMessage.
         */
        public static final long DELAY_TIME = 0;

        /**
         * Uses the no-argument Handler constructor, which binds to the current thread's Looper;
         * calling it on a thread without a Looper throws.
         */
        public WorkHandler(EmailAccount account) {
            super();
            this.ref = new WeakReference<EmailAccount>(account);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the account reference has been cleared, the message is dropped and no callback
            // runs.
            EmailAccount account = this.ref.get();

            if(account != null){
                switch (msg.what) {
                    // Success messages carry their values in the Bundle from getData, and failure
                    // messages carry the error text in obj. A what value not listed here is
                    // ignored.
                    case SIGN_IN_SUCCESS:
                        account.onSignInSuccess(msg.getData().getString("email"),msg.getData().getString("password"));
                        break;
                    case SIGN_IN_FAILURE:
                        // msg.what is passed as the error code, so sign-in failures always report
                        // code 2 (SIGN_IN_FAILURE), whatever the server returned.
                        account.onSignInFailure(msg.what,(String)(msg.obj));
                        break;

                    case REGISTER_SUCCESS:
                        account.onRegisterSuccess(msg.getData().getString("email"),msg.getData().getString("password"));
                        break;
                    case REGISTER_FAILURE:
                        // Register failures still carry email and password in the Bundle, because
                        // register attaches it before making the request.
                        account.onRegisterFailure((String)msg.obj,msg.getData().getString("email"),msg.getData().getString("password"));
                        break;
                    case MODIFY_PASSWORD_SUCCESS:
                        account.onModifySuccess(msg.getData().getString("email"),msg.getData().getString("password"));
                        break;
                    case MODIFY_PASSWORD_FAILURE:
                        account.onModifyFailure((String)msg.obj);
                        break;
                    case REQUEST_AUTH_CODE_SUCCESS:
                        account.onRequestAuthCodeSuccess();
                        break;
                    case REQUEST_AUTH_CODE_FAILURE:
                        account.onRequestAuthCodeFailure((String)msg.obj);
                        break;

                    case VERIFY_AUTH_CODE_SUCCESS:
                        // The email was put into the Bundle by verifyAuthCode; onVerifyAuthSuccess
                        // stores it as the account the three-argument resetPassword uses.
                        account.onVerifyAuthSuccess(msg.getData().getString("email"));
                        break;
                    case VERIFY_AUTH_CODE_FAILURE:
                        account.onVerifyAuthFailure((String)(msg.obj));
                        break;

                    case RESET_PASSWORD_SUCCESS:
                        account.onResetPasswordSuccess(msg.getData().getString("email"),msg.getData().getString("password"));
                        break;
                    case RESET_PASSWORD_FAILURE:
                        account.onResetPasswordFailure((String)msg.obj);
                        break;

                    case BIND_EMAIL_SUCCESS:
                        account.onBindEmailSuccess();
                        break;

                    case BIND_EMAIL_FAILURE:
                        account.onBindEmailFailure((String) msg.obj);
                        break;
                    case UNBIND_EMAIL_SUCCESS:
                        account.onUnbindEmailSuccess();
                        break;
                    case UNBIND_EMAIL_FAILURE:
                        account.onUnbindEmailFailure((String) msg.obj);
                        break;
                    case GET_REGISTER_AUTH_CODE_SUCCESS:
                        account.onRegisterAuthCodeSuccess();
                        break;
                    case GET_REGISTER_AUTH_CODE_FAILURE:
                        account.onRegisterAuthCodeFailure((String) msg.obj);
                        break;
                    case VERIFY_PASSWORD_SUCCESS:
                        account.onVerifyPasswordSuccess();
                        break;
                    case VERIFY_PASSWORD_FAILURE:
                        account.onVerifyPasswordFailure((String)msg.obj);
                        break;

                    case VERIFY_BINDING_EMAIL_SUCCESS:
                        account.onVerifyBindingEmailSuccess();
                        break;
                    case VERIFY_BINDING_EMAIL_FAILURE:
                        account.onVerifyBindingEmailFailure((String)msg.obj);
                        break;

                    case CHANGE_BINDING_EMAIL_SUCCESS:
                        account.onChangeBindingEmailSuccess();
                        break;
                    case CHANGE_BINDING_EMAIL_FAILURE:
                        account.onChangeBindingEmailFailure((String)msg.obj);
                        break;

                    case GET_BINDING_EMAIL_SUCCESS:
                       // hasBondEmail is the raw integer from the response;
                       // onGetBindingEmailSuccess turns it into a boolean.
                       Bundle bundle =  msg.getData();
                        account.onGetBindingEmailSuccess(bundle.getString("email"),bundle.getInt("hasBondEmail"));
                        break;
                    case GET_BINDING_EMAIL_FAILURE:
                         account.onGetBindingEmailFailure((String)msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * ensures only one is created even when threads race.
     */
    private static class SingletonHolder {
        static EmailAccount instance = new EmailAccount();
    }

    /**
     * Private, so getInstance is the only way to obtain an EmailAccount.
     */
    private EmailAccount(){}

    public static EmailAccount getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Must run on a thread with a Looper, because that thread receives every result and runs every
     * callback. Calling it again replaces the handler that later posts use.
     */
    public void init(Activity activity){
        mHandler = new WorkHandler(this);
        mActivity = activity;
    }

    /**
     * Removes every pending message and callback, because null matches all tokens. Results posted
     * but not yet dispatched are discarded, and their callbacks never run.
     */
    public void clearHandlerQueue(){
        if(null != mHandler){
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void registerGetAuthCode(Activity activity,final String email,AccountRegisterCallback callback){
        mRegisterCallback = callback;
        mActivity = activity;
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    public void registerVerifyAuthCode(Activity activity,String email,String authCode,AccountRegisterCallback callback){
        mRegisterCallback = callback;
        mActivity = activity;

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

    }

    public void registerVerifyAuthCodeSuccess(){

    }

    public void registerVerifyAuthCodeFailure(){

    }

    /**
     * Registers an account through LoginService.registerEmail on a new thread and posts
     * REGISTER_SUCCESS or REGISTER_FAILURE; only state code 1 counts as success.
     */
    public void register(Activity activity,final String email,final String password,AccountRegisterCallback callback){
        mRegisterCallback = callback;
        mActivity = activity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();

                // The credentials go into the Bundle before the request, so both the success and
                // the failure message carry them to the handler.
                Bundle data = new Bundle();
                data.putString("email", email);
                data.putString("password", password);
                msg.setData(data);

                try {
                    HttpResultData regResult = LoginService.getInstance().registerEmail(email,password);

                    // Any exception from the request or from reading its result, including a
                    // missing state object, lands in the catch block as a failure.
                    YGLog.d("reg result:" + regResult.toString());
                    // optInt returns 0 when code is absent or not numeric, and 0 is treated as
                    // failure. For example, a state of {"code":1} succeeds, while
                    // {"code":0,"msg":"x"} fails with "x".
                    int code = regResult.state.optInt("code", 0);
                    String errMsg = regResult.state.optString("msg");

                    if(code == 1){
                        msg.what = WorkHandler.REGISTER_SUCCESS;
                        mHandler.sendMessage(msg);
                    }else {
                        msg.what = WorkHandler.REGISTER_FAILURE;
                        msg.obj = errMsg;
                        mHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = WorkHandler.REGISTER_FAILURE;
                    // Unlike the other operations, the exception's own text becomes the failure
                    // message rather than a fixed key.
                    msg.obj = e.toString();
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Runs on the handler thread. It saves the credentials as the current login, adds them to the
     * stored login list, reports success and then drops the Activity. The Activity is cleared only
     * after update_loginList has used it.
     */
    protected void onRegisterSuccess(String email,String password){
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();

        baseInfo.login.setU(email);
        baseInfo.login.setP(password);

        CommonFunctionUtils.update_loginList(mActivity, baseInfo.loginList, email, password);

        // Passes the REGISTER operation constant along with the success.
        mRegisterCallback.onSuccess(AccountRegisterCallback.REGISTER);
        mActivity = null;
    }

    protected void onRegisterFailure(String msg,String email,String password){
        //注册失败时删除屏幕截图
        deleteScreenShot();
        mRegisterCallback.onFailure(AccountRegisterCallback.REGISTER,msg);
        mActivity = null;
    }

    // 删除屏幕截图
    private void deleteScreenShot(){

        // The path is the fixed Constants.SCREEN_SHOT_FILE. A directory at that path is left
        // alone, and the result of delete is not checked.
        File file = new File(Constants.SCREEN_SHOT_FILE);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Signs in on a new thread. On success, the worker thread writes the parsed account fields
     * into BaseInfo before posting the message, so the handler can read them from
     * baseInfo.signInResult.
     */
    public void signIn(Activity activity, final String email, final String password, SignInCallback callback) {

        mActivity = activity;
        mSignInCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // code and errMsg keep these defaults when the result or its state is null, so
                // such a response becomes a failure with an empty message.
                int code = 0;
                String errMsg="";

                JSONObject dataObj = null;

                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putString("email", email);
                data.putString("password", password);
                msg.setData(data);

                try {
                    HttpResultData loginResult = LoginService.getInstance().loginEmail(email, password);
                    if (loginResult != null&&loginResult.state!=null) {

                        code = loginResult.state.optInt("code", 0);
                        errMsg = loginResult.state.optString("msg");

                        dataObj = loginResult.data;
                    }

                    // Success needs both code 1 and a data object; code 1 without data is reported
                    // as a failure.
                    if (dataObj != null && code == 1) {
                        // optString returns an empty string for missing keys, so absent fields
                        // become empty strings rather than null.
                        String accEmail = dataObj.optString("email");
                        String uid = dataObj.optString("uid");
                        String nick_name = dataObj.optString("nick_name");
                        String profile = dataObj.optString("profile");
                        String sid = dataObj.optString("sid");

                        SignInResult signInResult = new SignInResult();
                        signInResult.setEmail(accEmail);
                        signInResult.setNickname(nick_name);
                        signInResult.setUid(uid);
                        signInResult.setSid(sid);
                        signInResult.setProfile(profile);

                        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
                        baseInfo.signInResult = signInResult;
                        // The server value "empty" marks an account with no bound email. An email
                        // of "empty" gives isBindEmail false, and any other value, even an empty
                        // string, gives true.
                        if("empty".equals(baseInfo.signInResult.getEmail())){
                            baseInfo.isBindEmail = false;
                        }else{
                            baseInfo.isBindEmail = true;
                        }
                        msg.what = WorkHandler.SIGN_IN_SUCCESS;
                        mHandler.sendMessageDelayed(msg,WorkHandler.DELAY_TIME);
                    } else {
                        msg.what = WorkHandler.SIGN_IN_FAILURE;
                        msg.obj = errMsg;
                        mHandler.sendMessageDelayed(msg,WorkHandler.DELAY_TIME);
                    }

                } catch (Exception e) {
                    // A fixed message key is sent instead of the exception text, and the exception
                    // itself is only printed.
                    errMsg = "com_veldatix_sdk_toast_sign_in_exception";
                    YGLog.e(errMsg);
                    msg.what = WorkHandler.SIGN_IN_FAILURE;
                    msg.obj = errMsg;
                    mHandler.sendMessageDelayed(msg,WorkHandler.DELAY_TIME);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Completes sign-in on the handler thread. It records the credentials, marks the session as
     * email sign-in, tags the result with the EMAIL account type, saves the login type and the
     * binding flag, and then passes that SignInResult to the callback.
     */
    protected void onSignInSuccess(String email, String password) {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();

        baseInfo.login.setU(email);
        baseInfo.login.setP(password);
        baseInfo.isEmailSignIn = true;
        // baseInfo.signInResult was assigned by the worker thread in signIn before this message
        // was posted, so it is already set here.
        baseInfo.signInResult.accountType = SignInResult.TYPE_ACCOUNT.EMAIL;
        CommonFunctionUtils.update_loginList(mActivity, baseInfo.loginList, email, password);
        CommonFunctionUtils.setSharePreferences(mActivity, "loginType", "email");
        // Writes isBindEmail to shared preferences, as signIn computed it from the returned email.
        CommonFunctionUtils.setSharePreferences(mActivity, "isBindEmail", baseInfo.isBindEmail);
        mSignInCallback.onSuccess(baseInfo.signInResult);
    }

    /**
     * code here is the handler's what value, not a code from the server.
     */
    protected void onSignInFailure(int code,String errMsg) {

        mSignInCallback.onFailure(code,errMsg);
    }

    public void signOut(Activity activity,SignOutCallback callback){

    }

    /**
     * Checks the current password with LoginService.verifyPassword. Code 1 posts
     * VERIFY_PASSWORD_SUCCESS. Any other code, including the default 0 left by a null result or
     * state, posts the failure with the server's msg.
     */
    public void verifyPassword(Activity activity, final String email, final String oldPassword, OperateCallback<String> callback) {
        mVerifyPasswordCallback = callback;
        mActivity = activity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String msg = "";
                Message message = Message.obtain();
                try {
                    HttpResultData hrd = LoginService.getInstance().verifyPassword(email, oldPassword);
                    if (hrd != null && hrd.state != null) {
                        code = hrd.state.optInt("code", 0);
                        msg = hrd.state.optString("msg");
                    }
                    if (code == 1) {
                        message.what = WorkHandler.VERIFY_PASSWORD_SUCCESS;
                       } else {
                        message.what = WorkHandler.VERIFY_PASSWORD_FAILURE;
                        message.obj = msg;
                       }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    // On exception a fixed message key is reported, and the request's details are
                    // only printed.
                    msg = "com_veldatix_sdk_toast_verify_password_exception";
                    message.obj = msg;
                    message.what = WorkHandler.VERIFY_PASSWORD_FAILURE;
                    mHandler.sendMessage(message);
                    YGLog.e(msg);
                    e.printStackTrace();
                }

            }
        }).start();

    }
   /**
    * Reports a fixed success text; nothing happens if no callback was stored.
    */
   private void onVerifyPasswordSuccess(){
       if (mVerifyPasswordCallback != null) {
           mVerifyPasswordCallback.onSuccess("verify password success");
       }
   }
    private void onVerifyPasswordFailure(String msg){
        if (mVerifyPasswordCallback != null) {
            mVerifyPasswordCallback.onFailure(msg);
        }
    }
    /**
     * Changes the password on a new thread. Only on code 1 is newPassword put into the Bundle, so
     * the stored login is updated with the new password, never with oldPassword.
     */
    public void modifyPassword(Activity activity, final String email, final String oldPassword, final String newPassword, ModifyPasswordCallback callback) {

        mModifyPasswordCallback = callback;
        mActivity = activity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String msg= "";
                Message message = Message.obtain();
                try
                {
                    HttpResultData hrd = LoginService.getInstance().modifyPassword(email, oldPassword, newPassword);
                    if (hrd != null && hrd.state != null) {
                        code = hrd.state.optInt("code", 0);
                        msg = hrd.state.optString("msg");
                    }
                    if (code == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("email", email);
                        bundle.putString("password", newPassword);
                        message.setData(bundle);
                        message.what = WorkHandler.MODIFY_PASSWORD_SUCCESS;

                       } else {
                        message.what = WorkHandler.MODIFY_PASSWORD_FAILURE;
                       }
                    // obj is set on both branches, but only the failure handler reads it.
                    message.obj = msg;
                    mHandler.sendMessageDelayed(message, WorkHandler.DELAY_TIME);
                } catch (Exception e) {
                    msg = "com_veldatix_sdk_toast_modify_password_exception";
                    message.obj = msg;
                    message.what = WorkHandler.MODIFY_PASSWORD_FAILURE;
                    mHandler.sendMessageDelayed(message, WorkHandler.DELAY_TIME);
                    YGLog.e(msg);
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Saves the changed password as the current login and into the login list, then reports
     * success and drops the Activity. It calls mModifyPasswordCallback directly, so modifyPassword
     * must have stored one.
     */
    protected void onModifySuccess(String email, String password) {

        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();

        baseInfo.login.setU(email);
        baseInfo.login.setP(password);
        CommonFunctionUtils.update_loginList(mActivity, baseInfo.loginList, email, password);

        mModifyPasswordCallback.onSuccess();
        mActivity = null;
    }

    protected void onModifyFailure(String msg) {

        mModifyPasswordCallback.onFailure(msg);
        mActivity = null;

    }

    /**
     * Asks the server to send an auth code to the email. It takes no Activity and leaves mActivity
     * unchanged.
     */
    public void requestAuthCode(final String email, RequestAuthCodeCallback  callback){
        this.mRequestAuthCodeCallback = callback;

        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String msg = "";
                Message message = Message.obtain();
                try {
                    HttpResultData hrd = LoginService.getInstance().getEmailCode(email);
                    if (hrd != null && hrd.state != null) {
                        code = hrd.state.optInt("code", 0);
                        msg = hrd.state.optString("msg");
                    }

                    if (code == 1) {
                        message.what = WorkHandler.REQUEST_AUTH_CODE_SUCCESS;

                       } else {
                        message.obj = msg;
                        message.what = WorkHandler.REQUEST_AUTH_CODE_FAILURE;
                       }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    // The exception path reuses the verify-auth-code message key.
                    msg = "com_veldatix_sdk_toast_verify_auth_code_exception";
                    message.what = WorkHandler.REQUEST_AUTH_CODE_FAILURE;
                    message.obj = msg;
                    mHandler.sendMessage(message);
                    YGLog.e(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * The null check lets a request run with no callback; its result is then dropped.
     */
    protected void onRequestAuthCodeSuccess(){
        if(mRequestAuthCodeCallback != null){
            mRequestAuthCodeCallback.onSuccess();
        }
    }

    protected void onRequestAuthCodeFailure(String msg){
        if(mRequestAuthCodeCallback != null){
            mRequestAuthCodeCallback.onFailure(msg);
        }
    }
    /**
     * Resets the password with an auth code via LoginService.retrievePassword. On success,
     * username and the new password travel in the Bundle so the handler can save them as the
     * current login.
     */
    public void  resetPassword(Activity activity,final String username,final  String password, final String authCode, ResetPasswordCallback callback){
        mResetPasswordCallback = callback;
        mActivity = activity;
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                int code = 0;
                Message message = Message.obtain();
                String msg = "";
                try
                {
                    HttpResultData hrd = LoginService.getInstance().retrievePassword(username,
                            password, authCode);
                    if (hrd != null && hrd.state != null) {
                        code = hrd.state.optInt("code", 0);
                        msg = hrd.state.optString("msg");
                    }

                    if (code == 1) {
                        message.what = WorkHandler.RESET_PASSWORD_SUCCESS;
                        Bundle bundle = new Bundle();
                        bundle.putString("email", username);
                        bundle.putString("password", password);
                        message.setData(bundle);

                       } else {
                        message.what = WorkHandler.RESET_PASSWORD_FAILURE;
                        message.obj = msg;
                       }
                    mHandler.sendMessage(message);
                }catch (Exception e) {
                    msg = "com_veldatix_sdk_toast_reset_password_exception";
                    message.what = WorkHandler.RESET_PASSWORD_FAILURE;
                    message.obj = msg;
                    YGLog.e(msg);
                    e.printStackTrace();
                    mHandler.sendMessage(message);
                }
            }
        }).start();

    }
    /**
     * Overload that takes the username from baseInfo.resetAcc, which onVerifyAuthSuccess sets.
     * verifyAuthCode must therefore succeed first; otherwise the reset uses whatever resetAcc held
     * before.
     */
    public void  resetPassword(Activity activity,final  String password, final String authCode, ResetPasswordCallback callback){
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        String username = baseInfo.resetAcc;
        resetPassword(activity,username,password,authCode,callback);
    }
    /**
     * Saves the reset credentials as the current login and into the login list before reporting
     * success. mActivity is cleared afterwards because update_loginList needs it.
     */
    private void onResetPasswordSuccess(String email,String password){   BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();

        baseInfo.login.setU(email);
        baseInfo.login.setP(password);
        CommonFunctionUtils.update_loginList(mActivity, baseInfo.loginList, email, password);
        mResetPasswordCallback.onSuccess();
        mActivity = null;
    }

    /**
     * Both reset outcomes clear mActivity, so a later call that needs it must pass an Activity
     * again.
     */
    private void onResetPasswordFailure(String msg){

        mResetPasswordCallback.onFailure(msg);
        mActivity = null;
    }
    /**
     * Checks an auth code for username. On success the username goes into the message Bundle so
     * onVerifyAuthSuccess can store it for the reset step.
     */
    public void   verifyAuthCode(final String username,final String authCode, CheckAuthCodeCallback callback){
       this.mCheckAuthCodeCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                int code = 0;
                String msg = "";
                Message message = Message.obtain();
                try
                {
                    HttpResultData hrd = LoginService.getInstance().checkEmailCode(username, authCode);
                    if (hrd != null && hrd.state != null) {
                        code = hrd.state.optInt("code", 0);
                        msg = hrd.state.optString("msg");
                    }
                    if (code == 1) {
                        message.what = WorkHandler.VERIFY_AUTH_CODE_SUCCESS;

                        // getData creates an empty Bundle when none is set, so putString here
                        // attaches the email to this message.
                        message.getData().putString("email",username);
                       } else {
                        message.what = WorkHandler.VERIFY_AUTH_CODE_FAILURE;
                         message.obj = msg;
                       }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    msg = "com_veldatix_sdk_toast_verify_auth_code_exception";
                    message.what = WorkHandler.VERIFY_AUTH_CODE_FAILURE;
                    message.obj = msg;
                    mHandler.sendMessage(message);
                    YGLog.e(msg);
                    e.printStackTrace();
                }
            }
        }).start();

    }
    /**
     * The store happens before the callback, so code inside onSuccess can call the three-argument
     * resetPassword and find resetAcc already set.
     */
    protected void onVerifyAuthSuccess(String email){
        //保存重置密码的用户名
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        baseInfo.resetAcc = email;
        if(mCheckAuthCodeCallback != null){
            mCheckAuthCodeCallback.onSuccess();
        }
    }

    protected void onVerifyAuthFailure(String msg){
        if(mCheckAuthCodeCallback != null){
            mCheckAuthCodeCallback.onFailure(msg);
        }
    }
    /**
     * Requests an auth code for registering the email via getRegisterEmailAuthCode. Results go to
     * getRegisterAuthCodeCallback, which receives "req success" on code 1.
     */
    public void getRegisterEmailAuthCode(final String email,OperateCallback<String> callback){
        getRegisterAuthCodeCallback = callback;

        new Thread(new Runnable() {
            @Override
            public void run()
            {
                int code = 0;
                String msg = "";
                Message message = Message.obtain();
                try
                {
                    HttpResultData hrd = LoginService.getInstance().getRegisterEmailAuthCode(email);
                    if (hrd != null && hrd.state != null) {
                        code = hrd.state.optInt("code", 0);
                        msg = hrd.state.optString("msg");
                    }
                    if (code == 1) {
                        message.what =WorkHandler.GET_REGISTER_AUTH_CODE_SUCCESS;
                       } else {
                        message.what = WorkHandler.GET_REGISTER_AUTH_CODE_FAILURE;
                        message.obj = msg;
                       }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    msg = "com_veldatix_sdk_toast_verify_auth_code_exception";
                    message.what = WorkHandler.GET_REGISTER_AUTH_CODE_FAILURE;
                    message.obj = msg;
                    mHandler.sendMessage(message);
                    YGLog.e(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Public, but called from WorkHandler on the handler thread like the other result methods.
     */
    public void onRegisterAuthCodeSuccess(){
        if(getRegisterAuthCodeCallback != null){
            getRegisterAuthCodeCallback.onSuccess("req success");
        }
    }

    public void onRegisterAuthCodeFailure(String errorMsg){
        if(getRegisterAuthCodeCallback != null){
            getRegisterAuthCodeCallback.onFailure(errorMsg);
        }
    }

    /**
     * Binds email using the given password and auth code. Code 1 posts BIND_EMAIL_SUCCESS, and
     * anything else posts the failure with the server's msg.
     */
    public void bindEmail(final String email,final String password,final String authCode,OperateCallback<String> callback){
        bindEmailCallback = callback;

        new Thread(new Runnable() {
            @Override
            public void run(){
                int code = 0;
                String msg = "";
                Message message = Message.obtain();
                try
                {
                    HttpResultData hrd = LoginService.getInstance().bindEmail(email, password, authCode);
                    if (hrd != null && hrd.state != null) {
                        code = hrd.state.optInt("code", 0);
                        msg = hrd.state.optString("msg");
                    }
                    if (code == 1) {
                        message.what = WorkHandler.BIND_EMAIL_SUCCESS;
                       } else {
                        message.what = WorkHandler.BIND_EMAIL_FAILURE;
                        message.obj = msg;
                       }
                    mHandler.sendMessage(message);
                    } catch (Exception e) {
                    msg = "com_veldatix_sdk_toast_bind_email_exception";
                    message.what = WorkHandler.BIND_EMAIL_FAILURE;
                    message.obj = msg;
                    mHandler.sendMessage(message);
                    YGLog.e(msg);
                    e.printStackTrace();
                    }
            }
        }).start();
    }

    /**
     * Success passes a fixed message key to the callback, not text from the server.
     */
    private void onBindEmailSuccess(){
        if(bindEmailCallback != null){
            bindEmailCallback.onSuccess("com_veldatix_sdk_toast_bind_email_success");
        }
    }
    private void onBindEmailFailure(String msg){
        if(bindEmailCallback != null){
            bindEmailCallback.onFailure(msg);
        }
    }
    /**
     * Takes no email, since LoginService.unBindEmail is called with no arguments. The result goes
     * through the same code-1 check as the other operations.
     */
    public void unbindEmail(OperateCallback<String> callback){
        unbindEmailCallback = callback;

        new Thread(new Runnable() {
            @Override
            public void run()
            {
                int code = 0;
                String msg = "";
                Message message = Message.obtain();
                try
                {
                    HttpResultData hrd = LoginService.getInstance().unBindEmail();
                    if (hrd != null && hrd.state != null) {
                        code = hrd.state.optInt("code", 0);
                        msg = hrd.state.optString("msg");
                    }

                    if (code == 1) {
                        message.what = WorkHandler.UNBIND_EMAIL_SUCCESS;
                       } else {
                        message.what = WorkHandler.UNBIND_EMAIL_FAILURE;
                        message.obj = msg;

                       }
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    msg = "com_veldatix_sdk_toast_unbind_email_exception";
                    message.what = WorkHandler.UNBIND_EMAIL_FAILURE;
                    message.obj = msg;
                    mHandler.sendMessage(message);
                    YGLog.e(msg);
                    e.printStackTrace();
                }
            }
        }).start();

    }
    private void onUnbindEmailSuccess(){
        if(unbindEmailCallback != null){
            unbindEmailCallback.onSuccess("com_veldatix_sdk_toast_unbind_email_success");
        }
    }
    private void onUnbindEmailFailure(String msg){
        if(unbindEmailCallback != null){
            unbindEmailCallback.onFailure(msg);
        }
    }
    /**
     * Checks an auth code against the email with LoginService.verifyBindingEmail; on success the
     * callback gets an empty string.
     */
    public void verifyBindingEmail(final String email,final String authCode,OperateCallback<String> callback){
        verifyBindingEmailCallback = callback;

        new Thread(new Runnable() {
            @Override
            public void run()
            {
                int code = 0;
                String msg = "";
                Message message = Message.obtain();
                try
                {
                    HttpResultData hrd = LoginService.getInstance().verifyBindingEmail(email, authCode);

                    if (hrd != null && hrd.state != null) {
                        code = hrd.state.optInt("code", 0);
                        msg = hrd.state.optString("msg");
                    }
                    if (code == 1) {
                        message.what = WorkHandler.VERIFY_BINDING_EMAIL_SUCCESS;
                       } else {
                        message.what = WorkHandler.VERIFY_BINDING_EMAIL_FAILURE;
                        message.obj = msg;
                       }
                    mHandler.sendMessage(message);

                }catch (Exception e) {
                    // This method and changeBindingEmail report the same fixed key when an
                    // exception occurs.
                    msg = "com_veldatix_sdk_toast_auth_code_verifying_error";
                    message.what = WorkHandler.VERIFY_BINDING_EMAIL_FAILURE;
                    message.obj = msg;
                    mHandler.sendMessage(message);
                    YGLog.e(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }
    private void onVerifyBindingEmailSuccess(){
        if(verifyBindingEmailCallback != null){
            verifyBindingEmailCallback.onSuccess("");
        }
    }
    private void onVerifyBindingEmailFailure(String msg){
        if(verifyBindingEmailCallback != null){
            verifyBindingEmailCallback.onFailure(msg);
        }
    }
    /**
     * Sends the new email and authCode to LoginService.changeBindingEmail, following the same
     * post-and-dispatch path as verifyBindingEmail.
     */
    public void changeBindingEmail(final String email,final String authCode,OperateCallback<String> callback){
        changeBindingEmailCallback = callback;

        new Thread(new Runnable() {
            @Override
            public void run() {

                int code = 0;
                String msg = "";

                Message message = Message.obtain();
                try{

                    HttpResultData hrd = LoginService.getInstance().changeBindingEmail(email,authCode);
                    if (hrd != null&&hrd.state!=null) {
                        code = hrd.state.optInt("code", 0);
                        msg = hrd.state.optString("msg");
                    }
                    if (code == 1) {
                        message.what = WorkHandler.CHANGE_BINDING_EMAIL_SUCCESS;
                       }else {
                        message.what = WorkHandler.CHANGE_BINDING_EMAIL_FAILURE;
                           message.obj = msg;
                        }
                    mHandler.sendMessage(message);

                }catch (Exception e){
                    msg = "com_veldatix_sdk_toast_auth_code_verifying_error";
                    message.what = WorkHandler.CHANGE_BINDING_EMAIL_FAILURE;
                    message.obj = msg;
                    mHandler.sendMessage(message);
                    YGLog.e(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }
    private void onChangeBindingEmailSuccess(){
        if(changeBindingEmailCallback != null){
            changeBindingEmailCallback.onSuccess("");
        }
    }
    private void onChangeBindingEmailFailure(String msg){
        if(changeBindingEmailCallback != null){
            changeBindingEmailCallback.onFailure(msg);
        }
    }
    /**
     * Looks up the bound email for the uid of signInResult. mActivity is set before the thread
     * starts because the worker passes it to getUserBindingEmail.
     */
    public void getBindingEmail(Activity activity,final SignInResult signInResult,OperateCallback<SignInResult> callback){
        mActivity = activity;
        getBindingEmailCallback = callback;

        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String msg = "";

                Message message = Message.obtain();

                Bundle bundle = new Bundle();
                try{
                    // signInResult is dereferenced inside the try, so a null argument ends as
                    // GET_BINDING_EMAIL_FAILURE with the fixed exception key.
                    HttpResultData hrd = LoginService.getInstance().getUserBindingEmail(mActivity,signInResult.getUid());
                    if (hrd != null&&hrd.state!=null) {
                        code = hrd.state.optInt("code", 0);
                        msg = hrd.state.optString("msg");
                    }
                    if (code == 1) {
                        message.what = WorkHandler.GET_BINDING_EMAIL_SUCCESS;
                        // On code 1, hasBondEmail and email are copied from the response data.
                        // optInt gives 0 when the key is missing, and 0 later reads as not bound.
                        bundle.putInt("hasBondEmail",hrd.data.optInt("hasBondEmail"));
                        bundle.putString("email",hrd.data.optString("email"));
                        message.setData(bundle);
                       }else {
                        message.what = WorkHandler.GET_BINDING_EMAIL_FAILURE;
                        message.obj = msg;
                       }
                    mHandler.sendMessage(message);

                }catch (Exception e){
                    msg = "com_veldatix_sdk_toast_get_binding_email_exception";
                    message.what = WorkHandler.GET_BINDING_EMAIL_FAILURE;
                    message.obj = msg;
                    mHandler.sendMessage(message);
                    YGLog.e(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Updates the cached baseInfo.signInResult, not the object passed to getBindingEmail, and
     * hands that cached object to the callback. For example, hasBoundEmail 1 sets true, while 0 or
     * any other value sets false. Nothing happens at all when no callback is stored.
     */
    private void onGetBindingEmailSuccess(String email,int hasBoundEmail){
        if(getBindingEmailCallback != null){
            //内存缓存中使用了绑定的邮箱
            BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
            SignInResult signInResult = baseInfo.signInResult;
            if(signInResult != null){

                signInResult.setBindingEmail(email);
                boolean isBoundEmail = false;
                if(hasBoundEmail == 1){
                    isBoundEmail = true;
                }
                signInResult.setHasBoundEmail(isBoundEmail);
                getBindingEmailCallback.onSuccess(signInResult);
            }else {
                // With no cached sign-in result, the success is turned into a failure with this
                // fixed text.
                onGetBindingEmailFailure("Please signIn.");
            }
        }
    }
    private void onGetBindingEmailFailure(String msg){
        if(getBindingEmailCallback != null){
            getBindingEmailCallback.onFailure(msg);
        }
    }
}
