/*
 * Fetches the game's basic settings on a background thread and hands them to a caller's callback
 * on the thread that ran init. getBasicSetting stores the callback, asks InitManagerService for
 * the reply and posts a success or failure message to WorkHandler, which calls
 * onGetBasicSettingSuccess or onGetBasicSettingFailure. init must run first, since the worker
 * thread sends through the handler that init creates.
 */
package com.veldatix.sdk.ygbusinesslibs.initial;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.network.HttpResultData;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化时的用到一些操作
 */
public class InitManager
{
    private WorkHandler mHandler;
    /**
     * Only the latest callback is kept: if getBasicSetting is called again before the first reply,
     * both replies reach the newer callback.
     */
    private OperateCallback<Map<String, Object>> getBasicSettingCallback;

    private InitManager()
    {

    }

    public static InitManager getInstance()
    {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder
    {
        static InitManager instance = new InitManager();
    }

    /**
     * Handler() binds to the calling thread's Looper and throws if that thread has none, so call
     * this on a Looper thread such as the main one.
     */
    public void init()
    {
        mHandler = new WorkHandler(this);
    }

    public void clearHandlerQueue()
    {
        if (mHandler != null)
        {
            // A null token removes every pending message, so a reply still in the queue is dropped
            // and its callback never runs.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void getBasicSetting(final String language, OperateCallback<Map<String, Object>> callback)
    {
        getBasicSettingCallback = callback;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                int state = 0;
                JSONObject data = null;
                String msg = "";
                Message responseMessage = Message.obtain();
                Bundle bundle = new Bundle();
                try
                {
                    HttpResultData result = InitManagerService.getInstance().getBasicSetting(language);
                    if (result != null && result.state != null)
                    {
                        // Success needs code 1 and a non-null data object. Code 0, a missing code
                        // (read as 0) or a null result goes to failure with the server's msg,
                        // which is empty if there is none.
                        state = result.state.optInt("code", 0);
                        msg = result.state.optString("msg");
                        data = result.data;
                    }

                    if (data != null && state == 1)
                    {
                        String responseData = data.toString();
                        bundle.putString("responseData", responseData);
                        responseMessage.setData(bundle);
                        responseMessage.what = WorkHandler.GET_BASIC_SETTING_SUCCESS;
                        mHandler.sendMessage(responseMessage);
                    }
                    else
                    {
                        responseMessage.what = WorkHandler.GET_BASIC_SETTING_FAILURE;
                        responseMessage.obj = msg;
                        mHandler.sendMessage(responseMessage);

                    }
                }
                catch (Exception e)
                {
                    // Any exception thrown in the try becomes a failure that carries this fixed
                    // text instead of the server's msg.
                    msg = "com_veldatix_sdk_toast_get_basic_setting_exception";
                    YGLog.e(msg);
                    responseMessage.what = WorkHandler.GET_BASIC_SETTING_FAILURE;
                    responseMessage.obj = msg;
                    mHandler.sendMessage(responseMessage);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Parsing stops at the first JSON error, yet the callback still gets a full map. Values read
     * before the error are kept and the rest stay at their defaults; for example, a reply without
     * adMobIds still gives site, language and pay flag, with an empty ad map.
     */
    public void onGetBasicSettingSuccess(String responseData)
    {

        String gameOfficialSite = "";
        String language = "";
        String facebookFansPage = "";
        boolean openThirdPartyPay = false;
        HashMap<String, String> adMobIdMapping = new HashMap<>();

        try
        {
            JSONObject data = new JSONObject(responseData);

            gameOfficialSite = data.optString("gameOfficialSite");
            language = data.optString("lang");
            facebookFansPage = data.optString("facebookFansPage");
            // Only the exact string "1" turns third-party pay on; a missing key reads as empty and
            // so gives false.
            openThirdPartyPay = TextUtils.equals(data.optString("thirdpartyPay"), "1");

            JSONArray adMobIdArray = data.getJSONArray("adMobIds");
            for (int i = 0; i < adMobIdArray.length(); i++)
            {
                JSONObject adObj = adMobIdArray.getJSONObject(i);
                String cpId = adObj.optString("cpId");
                String rewardedAdId = adObj.optString("googleId");
                // A repeated cpId overwrites the earlier entry, so the last one wins; a missing
                // cpId or googleId is stored as an empty string.
                adMobIdMapping.put(cpId, rewardedAdId);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (getBasicSettingCallback != null)
        {
            Map<String, Object> result = new HashMap<>();
            result.put("lang", language);
            result.put("gameOfficialSite", gameOfficialSite);
            result.put("facebookFansPage", facebookFansPage);
            result.put("adMobIdMapping", adMobIdMapping);
            result.put("openThirdPartyPay", openThirdPartyPay);
            getBasicSettingCallback.onSuccess(result);
        }
    }

    public void onGetBasicSettingFailure(String msg)
    {
        if (getBasicSettingCallback != null)
        {
            getBasicSettingCallback.onFailure(msg);
        }
    }

    /**
     * Static nested class that holds the manager through a WeakReference, so a pending message
     * does not keep the manager reachable; once it is collected, messages are dropped.
     */
    private static class WorkHandler extends Handler
    {

        public static final int GET_BASIC_SETTING_SUCCESS = 1;
        public static final int GET_BASIC_SETTING_FAILURE = 2;

        private WeakReference<InitManager> ref;

        public WorkHandler(InitManager initManager)
        {
            ref = new WeakReference<>(initManager);
        }

        @Override
        public void handleMessage(Message msg)
        {
            InitManager manager = ref.get();
            if (manager != null)
            {
                // Other message codes are ignored.
                switch (msg.what)
                {
                    case GET_BASIC_SETTING_SUCCESS:
                        Bundle bundle = msg.getData();
                        String responseData = bundle.getString("responseData");
                        manager.onGetBasicSettingSuccess(responseData);
                        break;
                    case GET_BASIC_SETTING_FAILURE:
                        String errorMsg = (String) msg.obj;
                        manager.onGetBasicSettingFailure(errorMsg);
                        break;
                }
            }
        }
    }
}
