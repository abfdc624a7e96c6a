/*
 * Builds a signed POST request for the settings service, sends it to the base URL and splits the
 * JSON reply into its state and data objects. getBasicSetting never throws and never returns null;
 * any failure is logged and leaves the result as newly constructed.
 */
package com.veldatix.sdk.ygbusinesslibs.initial;

import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.network.HttpConnectionUtil;
import com.veldatix.sdk.ygcommonlibs.network.HttpResultData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @desc 初始化业务相关网络请求
 */
public class InitManagerService
{

    private InitManagerService()
    {

    }

    public static InitManagerService getInstance()
    {
        return InitManagerService.SingletonHolder.instance;
    }

    static class SingletonHolder
    {
        static InitManagerService instance = new InitManagerService();
    }

    public HttpResultData getBasicSetting(String language)
    {

        HttpResultData result = new HttpResultData();
        try
        {

            String appKey = GlobalSettings.getInstance().getAppKey();
            String service = "sdk.game.setting";// 方法名
            String appId = GlobalSettings.getInstance().getAppId();

            JSONObject data = new JSONObject();
            data.put("lang", language);

            // 签名
            String sign = CommonFunctionUtils.getSignString(service, appId, appKey, data);

            // 生成请求参数（key-value格式）
            Map<String, String> map = new HashMap<String, String>();
            map.put("service", service);
            map.put("appid", appId);
            // data is serialized after signing, so it must not change between signing and sending,
            // or the signed and sent data would differ.
            map.put("data", data.toString());
            map.put("sign", sign);

            HttpConnectionUtil connection = HttpConnectionUtil.getHttp();
            // 调用请求发送，并获取返回结果
            String resultStr = connection.postRequest(Constants.BASE_URL, map);
            YGLog.d("getBasicSetting result: " + resultStr);

            JSONObject resultData = new JSONObject(resultStr);

            // optJSONObject gives null for a missing or non-object key, and the caller treats that
            // as failure.
            result.state = resultData.optJSONObject("state");
            result.data = resultData.optJSONObject("data");
        }
        catch (Exception e)
        {
            YGLog.e("getBasicSetting result:Exception " + e);
            e.printStackTrace();
        }
        return result;
    }
}
