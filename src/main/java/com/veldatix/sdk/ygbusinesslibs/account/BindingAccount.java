/*
 * Links the signed-in account to a Google identity and detaches third-party links, reporting each
 * outcome through a callback. Both public requests do their network work on a new thread and then
 * post a message to the handler that init() creates. The result callbacks therefore run on that
 * handler's looper thread, and init() must run before any request. The callback given to the
 * latest call is kept in a field and read only when the message arrives. The shared BaseInfo from
 * GlobalSettings carries the flags and the has_bound value that these steps write.
 */
package com.veldatix.sdk.ygbusinesslibs.account;

import android.os.Handler;
import android.os.Message;

import com.veldatix.sdk.ygbusinesslibs.common.BaseInfo;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.interfaces.AccountBindingCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.UnbindingCallback;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.network.HttpConnectionUtil;
import com.veldatix.sdk.ygcommonlibs.network.HttpResultData;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定账号类，包含如下功能：
 * <ul>
 *     <li>1）绑定Google</li>
 *     <li>2）解除绑定</li>
 * </ul>
 */

public class BindingAccount {


    /**
     * Holder idiom: the instance is built the first time getInstance() is called, under the JVM's
     * class-initialization locking.
     */
    private static class SingletonHolder{
        static BindingAccount instance = new BindingAccount();
    }

    public static BindingAccount getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Created by init(). The worker threads post to it directly, so it must exist before unbind()
     * or googleBinding() is called.
     */
    private WorkHandler mHandler;
    /**
     * Only the callback from the latest call is kept. A result still in flight from an earlier
     * call reaches whichever callback is stored when its message is handled.
     */
    private AccountBindingCallback mAccountBindingCallback;
    private UnbindingCallback mUnbindingCallback;

    /**
     * A null token makes removeCallbacksAndMessages match every entry. All pending results are
     * dropped, including unbind results waiting out their 500 ms delay, so their callbacks never
     * fire.
     */
    public void clearHandlerQueue() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs on the looper of the thread that calls init(), because the no-argument Handler
     * constructor binds to the current thread's Looper. It holds the account weakly and discards a
     * message once that reference is cleared.
     */
    private static class WorkHandler extends Handler {

        WeakReference<BindingAccount> ref;

        public static final int GOOGLE_BINDING_SUCCESS = 1;
        public static final int GOOGLE_BINDING_FAILURE = 2;
        public static final int GOOGLE_HAS_BEEN_BINDED = 3;
        public static final int FACEBOOK_BINDING_SUCCESS = 4;
        public static final int FACEBOOK_BINDING_FAILURE = 5;
        public static final int FACEBOOK_HAS_BEEN_BINDED = 6;
        public static final int UNBINDING_SUCCESS = 7;
        public static final int UNBINDING_FAILURE = 8;

        /**
         * Delay in milliseconds used for unbind results through sendMessageDelayed; Google binding
         * results are sent at once.
         */
        public static final long DELAY_TIME = 500;

        public WorkHandler(BindingAccount bindingAccount) {
            ref = new WeakReference<BindingAccount>(bindingAccount);
        }

        @Override
        public void handleMessage(Message msg) {
            BindingAccount bindingAccount = ref.get();
            if (bindingAccount != null) {
                switch (msg.what) {
                    case GOOGLE_BINDING_SUCCESS:
                        bindingAccount.onGoogleBindingSuccess();
                        break;
                    case GOOGLE_BINDING_FAILURE:
                        bindingAccount.onGoogleBindingFailure((String) msg.obj);
                        break;
                    case GOOGLE_HAS_BEEN_BINDED:
                        bindingAccount.onGoogleHasBinded();
                        break;
                    case FACEBOOK_BINDING_SUCCESS:
                        break;
                    case FACEBOOK_BINDING_FAILURE:
                        break;
                    case FACEBOOK_HAS_BEEN_BINDED:
                        break;
                    case UNBINDING_SUCCESS:
                        bindingAccount.unbindingSuccess();
                        break;
                    case UNBINDING_FAILURE:
                        bindingAccount.unbindingFailure((String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Must run on a thread that has a Looper, such as the main thread. Calling it again replaces
     * the handler, but messages already queued on the old one are still delivered through it.
     */
    public void init() {
        mHandler = new WorkHandler(this);
    }


    /**
     * 解除绑定
     */
    public void unbind(UnbindingCallback callback) {
        mUnbindingCallback = callback;
        // The request runs on its own thread, so unbind() returns at once and never blocks the
        // caller.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // code stays 0 unless the response has a state object. Example: a connection error
                // leaves result.state null and msg holding the exception text, so code is 0 and
                // UNBINDING_FAILURE carries that text.
                int code=0;
                String msg="";
                JSONObject data = new JSONObject();
                Message message=Message.obtain();

                HttpResultData result = new HttpResultData();

                BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();

                // The uid comes from signInResult, so a sign-in must have filled it in before
                // unbind() is called.
                String uid = GlobalSettings.getInstance().getBaseInfo().signInResult.getUid();
                String appid=GlobalSettings.getInstance().getAppId();
                String app_key=GlobalSettings.getInstance().getAppKey();
                String udid=baseInfo.advertisingId;
                try {
                    data.put("uid",uid);
                    data.put("udid",udid);
                    // The sign covers the service name, appid, app key and the data JSON. The
                    // posted form sends the same service name and data string, so the two must
                    // stay identical.
                    String sign=CommonFunctionUtils.getSignString("sdk.user.unbindThirdParty",appid,app_key,data);
                    Map<String, String> dataMap = new HashMap<String, String>();
                    dataMap.put("service","sdk.user.unbindThirdParty");
                    dataMap.put("appid",appid);
                    dataMap.put("androidId",GlobalSettings.getInstance().getAndroidId());
                    dataMap.put("data",data.toString());
                    dataMap.put("sign",sign);
                    // Blocking POST to the base URL. The body must parse as JSON; its state and
                    // data objects are optional.
                    String resultStr=HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL,dataMap);
                    JSONObject resultData = new JSONObject(resultStr);
                    YGLog.e("loginGoogle result: " + resultData.toString());
                    result.state = resultData.optJSONObject("state");
                    result.data = resultData.optJSONObject("data");
                } catch(Exception e){
                    YGLog.e("loginGoogle result:Exception " + e);
                    msg = e.toString();
                    e.printStackTrace();
                }

                try {
                    if(result != null && result.state != null){
                        // Only code 1 counts as success. Any other value, or a missing code that
                        // defaults to 0, sends the server's msg to the failure callback.
                        code = result.state.optInt("code", 0);
                        msg = result.state.optString("msg");
                        data = result.data;
                    }
                    if(code == 1 ) {
                        YGLog.d("data:" + data);
                        message.what=WorkHandler.UNBINDING_SUCCESS;
                        mHandler.sendMessageDelayed(message,WorkHandler.DELAY_TIME);
                    } else{
                        message.what=WorkHandler.UNBINDING_FAILURE;
                        message.obj= msg;
                        mHandler.sendMessageDelayed(message,WorkHandler.DELAY_TIME);
                    }
                } catch(Exception e) {
                    message.what=WorkHandler.UNBINDING_FAILURE;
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
     * Runs on the handler's thread when UNBINDING_SUCCESS arrives.
     */
    private void unbindingSuccess() {
        mUnbindingCallback.onSuccess();
    }

    private void unbindingFailure(String msg) {
        mUnbindingCallback.onFailure(msg);
    }

    /**
     * 绑定Google
     *
     * @param googleId
     * @param googleToken
     */
    public void googleBinding(final String googleId, final String googleToken, AccountBindingCallback callback) {
        mAccountBindingCallback = callback;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
                int code=0;
                String msg="";
                JSONObject data = null;
                Message message=Message.obtain();
                // LoginService makes the bind request on this worker thread. Its state and data
                // are read the same way as in unbind().
                HttpResultData result = LoginService.getInstance().bindGoogle(googleId, googleToken);
                YGLog.d("HttpResultData result:" + result);
                try {
                    if(result != null && result.state != null){
                        code = result.state.optInt("code", 0);
                        msg = result.state.optString("msg");
                        data = result.data;
                    }
                    // Code 1 with data means bound, and code 0 with data means already bound.
                    // Anything else is a failure.
                    if(data != null && code == 1 ) {
                        // has_bound is read with getInt, so a data object without it throws a
                        // JSONException, and the catch reports failure with that exception's text.
                        // The value stays in BaseInfo.forceBind for later reads.
                        baseInfo.forceBind = result.data.getInt("has_bound");
                        message.what=WorkHandler.GOOGLE_BINDING_SUCCESS;
                        mHandler.sendMessage(message);
                    } else if(data != null && code == 0) {
                        baseInfo.forceBind = result.data.getInt("has_bound");
                        message.what=WorkHandler.GOOGLE_HAS_BEEN_BINDED;
                        mHandler.sendMessage(message);
                    } else {
                        message.what=WorkHandler.GOOGLE_BINDING_FAILURE;
                        message.obj=msg;
                        mHandler.sendMessage(message);
                    }

                } catch(Exception e) {
                    message.what=WorkHandler.GOOGLE_BINDING_FAILURE;
                    // the handler reads obj as a String
                    message.obj=e.toString();
                    mHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Both Google flags are set in the shared BaseInfo before the callback runs, so the callback
     * already sees the account as signed in with Google and bound.
     */
    private void onGoogleBindingSuccess() {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        baseInfo.isGoogleSignIn = true;
        baseInfo.isBindGoogle = true;
        mAccountBindingCallback.onSuccess();
    }

    private void onGoogleHasBinded() {

    }

    private void onGoogleBindingFailure(String message) {

    }


}
