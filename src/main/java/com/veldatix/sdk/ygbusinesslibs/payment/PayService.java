/*
 * Builds signed POST requests to the payment backend and turns each JSON reply into an
 * HttpResultData. Each method reads app id, app key, channel and device UUID from the
 * GlobalSettings singleton and puts the request fields into a JSONObject. CommonFunctionUtils
 * signs that object with the service name, app id and key, and a form map is posted through
 * HttpConnectionUtil, waiting for the reply body. The reply's "state" and "data" objects are
 * copied into the result; a parse failure is printed and the result comes back with whatever was
 * set, possibly both fields null. Instances hold no fields, so the singleton and a fresh instance
 * behave alike.
 */
package com.veldatix.sdk.ygbusinesslibs.payment;

import com.veldatix.sdk.ygbusinesslibs.common.BaseInfo;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayInfo;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayParam;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.network.HttpConnectionUtil;
import com.veldatix.sdk.ygcommonlibs.network.HttpResultData;
import com.veldatix.sdk.ygcommonlibs.utils.StringHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayService {
    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization makes that happen once even under concurrent calls.
     */
    private static class SingletonHolder{
        static PayService instance = new PayService();
    }

    public static PayService getInstance(){
        return SingletonHolder.instance;
    }

    /**
     * Public as well, and PaymentManager does call new PayService() for getOrderId; with no
     * fields, a new instance works the same as the shared one.
     */
    public PayService(){}

    /**
     * 从后台获取充值是不是支持的http请求
     * @param payParam 充值参数
     * @return 充值状态
     */
    public HttpResultData getPayState(String uid, PayParam payParam) {
        // Returned as is when building the JSON or parsing the reply fails, so callers must check
        // state for null before reading its code, as invokePay does.
        HttpResultData result = new HttpResultData();

        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        String channel = GlobalSettings.getInstance().getChannel();
        String appKey = GlobalSettings.getInstance().getAppKey();
        String appId = GlobalSettings.getInstance().getAppId();
        String uuid = baseInfo.UUID;
        // The service name is both the "service" form field and an input to the signature, so the
        // two must stay equal.
        String service = "sdk.pay.getPayState";

        // This object is only signed, not sent: the signature below is computed from these raw
        // values, while dataUnicode carries the same keys to the server.
        JSONObject data = new JSONObject();
        try {
            data.put("channel", channel);
            data.put("uid", uid);
            data.put("udid", uuid);
            data.put("price", payParam.getPrice() );
            data.put("serverId", payParam.getServerId() );
            data.put("serverName", payParam.getServerName() );
            data.put("roleId", payParam.getRoleId() );
            data.put("roleName", payParam.getRoleName() );
            data.put("roleLevel", payParam.getRoleLevel() );
            data.put("productId", payParam.getProductId() );
            data.put("productName", payParam.getProductName() );
            data.put("currencytype", payParam.getCurrencyType() );


            // Holds the same twelve keys as data, each value passed through getUnicodeString; keep
            // both objects in step when adding or renaming a field, since the sign comes from data
            // and the sent body from here.
            JSONObject dataUnicode = new JSONObject();
            dataUnicode.put("channel", StringHelper.getUnicodeString(channel));
            dataUnicode.put("uid", StringHelper.getUnicodeString(uid));
            dataUnicode.put("udid", StringHelper.getUnicodeString(uuid));
            dataUnicode.put("price", StringHelper.getUnicodeString(payParam.getPrice()) );
            dataUnicode.put("serverId", StringHelper.getUnicodeString(payParam.getServerId()) );
            dataUnicode.put("serverName", StringHelper.getUnicodeString(payParam.getServerName()) );
            dataUnicode.put("roleId", StringHelper.getUnicodeString(payParam.getRoleId()) );
            dataUnicode.put("roleName", StringHelper.getUnicodeString(payParam.getRoleName()) );
            dataUnicode.put("roleLevel", StringHelper.getUnicodeString(payParam.getRoleLevel()) );
            dataUnicode.put("productId", StringHelper.getUnicodeString(payParam.getProductId()) );
            dataUnicode.put("productName", StringHelper.getUnicodeString(payParam.getProductName()) );
            dataUnicode.put("currencytype",	StringHelper.getUnicodeString(payParam.getCurrencyType()) );


            // Only the fields inside data are signed; androidId, advertisingId, appsFlyerId and
            // extension below travel as plain form fields outside the signature.
            String sign = CommonFunctionUtils.getSignString(service, appId, appKey, data);
            Map<String, String> map = new HashMap<String, String>();
            map.put( "service", service );
            map.put( "appid", appId );
            map.put( "androidId", GlobalSettings.getInstance().getAndroidId() );
            map.put( "advertisingId", baseInfo.advertisingId );
            map.put( "appsFlyerId", GlobalSettings.getInstance().getAppsflyerId() );
            map.put( "extension", payParam.getExtension() );
            // org.json writes every backslash as two. This turns each doubled backslash back into
            // one, so backslash sequences produced by getUnicodeString reach the server as
            // written. getUnicodeString doubles a backslash in a player-entered value, so it
            // reaches the server as one.
            map.put( "data", dataUnicode.toString().replace("\\\\", "\\") );
            map.put( "sign", sign );

            // Blocks until the backend answers, so this must run off the main thread; invokePay
            // calls it from a worker thread.
            String resultStr = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, map);
            try {
                // Decoding is for the log line only; URLDecoder throws IllegalArgumentException on
                // a malformed percent escape, and catching it here lets parsing below still run on
                // the raw body.
                YGLog.e("getPayState result: " + URLDecoder.decode(resultStr, "UTF-8") );//中文解码
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Parses the raw body, not the decoded text; a body that is not a JSON object throws
            // JSONException and leaves both result fields null. optJSONObject gives null for a
            // missing or non-object key.
            JSONObject resultJson = new JSONObject(resultStr);
            result.state = resultJson.optJSONObject("state");
            result.data = resultJson.optJSONObject("data");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Field-by-field form of getPayState: it signs and sends one plain JSON object with no
     * getUnicodeString pass, and leaves androidId and advertisingId out of the form.
     */
    public HttpResultData getPayState(String uid, String price, String serverId, String serverName, String roleId, String roleName, String roleLevel, String productId, String productName, String currencytype, String extension) {
        HttpResultData result = new HttpResultData();

        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        String channel = GlobalSettings.getInstance().getChannel();
        String appKey = GlobalSettings.getInstance().getAppKey();
        String appId = GlobalSettings.getInstance().getAppId();
        String uuid = baseInfo.UUID;
        String service = "sdk.pay.getPayState";

        JSONObject data = new JSONObject();
        try {
            data.put("channel", channel);
            data.put("uid", uid);
            data.put("udid", uuid);
            data.put("price", price );
            data.put("serverId", serverId );
            data.put("serverName", serverName );
            data.put("roleId", roleId );
            data.put("roleName", roleName );
            data.put("roleLevel", roleLevel );
            data.put("productId", productId );
            data.put("productName", productName );
            data.put("currencytype", currencytype );

            String sign = CommonFunctionUtils.getSignString(service, appId, appKey, data);
            Map<String, String> map = new HashMap<String, String>();
            map.put( "service", service );
            map.put( "appid", appId );
            map.put( "appsFlyerId", GlobalSettings.getInstance().getAppsflyerId() );
            map.put( "extension", extension );
            // Sent exactly as signed, so data and sign come from one object here, unlike the
            // PayParam overload.
            map.put( "data", data.toString() );
            map.put( "sign", sign );

            String resultStr = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, map);
            try {
                YGLog.e("getPayState result: " + URLDecoder.decode(resultStr, "UTF-8") );//中文解码
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            JSONObject resultJson = new JSONObject(resultStr);
            result.state = resultJson.optJSONObject("state");
            result.data = resultJson.optJSONObject("data");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取充值订单id的http请求
     * @param payParam 充值参数
     * @return HTTP请求结果结构体
     */
    public HttpResultData getOrderId(String uid, PayParam payParam) {
        HttpResultData result = new HttpResultData();

        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        // Without BaseInfo there is no UUID to send, so the empty result is returned at once and
        // the caller sees a null state.
        if ( null == baseInfo ) {
            return result;
        }
        String channel = GlobalSettings.getInstance().getChannel();
        String appKey = GlobalSettings.getInstance().getAppKey();
        String appId = GlobalSettings.getInstance().getAppId();
        String uuid = baseInfo.UUID;
        String service = "sdk.pay.getOrder";

        JSONObject datajson = new JSONObject();
        try {
            // sdkVersion and notifyURL are the two fields this request signs that getPayState does
            // not.
            datajson.put( "sdkVersion", GlobalSettings.getInstance().getSdkVersion() );
            datajson.put( "channel", channel );
            datajson.put( "uid", uid );
            datajson.put( "udid", uuid );
            datajson.put( "price", payParam.getPrice() );
            datajson.put( "serverId", payParam.getServerId() );
            datajson.put( "serverName", payParam.getServerName() );
            datajson.put( "roleId", payParam.getRoleId() );
            datajson.put( "roleName", payParam.getRoleName() );
            datajson.put( "roleLevel", payParam.getRoleLevel() );
            datajson.put( "productId", payParam.getProductId() );
            datajson.put( "productName", payParam.getProductName() );
            datajson.put( "currencytype", payParam.getCurrencyType() );
            datajson.put( "notifyURL", payParam.getNotifyURL());

            // Signing and posting here both use the WithOldVersion helpers, while the field-list
            // overload below uses getSignString and postRequest; change each pair together.
            String sign = CommonFunctionUtils.getSignStringWithOldVersion(service, appId, appKey, datajson);

            HashMap<String, String> map = new HashMap<String,String>();
            map.put( "service", service );
            map.put( "appid", appId);
            map.put( "extension", payParam.getExtension() );
            map.put( "data", datajson.toString() );

            map.put( "appsFlyerId", GlobalSettings.getInstance().getAppsflyerId() );
            map.put( "sign", sign );

            String resultStr = HttpConnectionUtil.getHttp().postRequestWithOldVersion(Constants.BASE_URL, map);
            // Logged at debug level and without URL-decoding, unlike getPayState.
            YGLog.d("getOrderId result: "+ resultStr);

            JSONObject resultJson = new JSONObject(resultStr);
            result.state = resultJson.optJSONObject("state");
            result.data = resultJson.optJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same fields as the PayParam overload, taken as strings, but signed with getSignString and
     * posted with postRequest.
     */
    public HttpResultData getOrderId(String uid, String price, String serverId, String serverName, String roleId, String roleName, String roleLevel, String productId, String productName, String currencytype, String notifyURL, String extension) {
        HttpResultData result = new HttpResultData();

        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        if ( null == baseInfo ) {
            return result;
        }
        String channel = GlobalSettings.getInstance().getChannel();
        String appKey = GlobalSettings.getInstance().getAppKey();
        String appId = GlobalSettings.getInstance().getAppId();
        String uuid = baseInfo.UUID;
        String service = "sdk.pay.getOrder";

        JSONObject datajson = new JSONObject();
        try {
            datajson.put( "sdkVersion", GlobalSettings.getInstance().getSdkVersion() );
            datajson.put( "channel", channel );
            datajson.put( "uid", uid );
            datajson.put( "udid", uuid );
            datajson.put( "price", price );
            datajson.put( "serverId", serverId );
            datajson.put( "serverName", serverName );
            datajson.put( "roleId", roleId );
            datajson.put( "roleName", roleName );
            datajson.put( "roleLevel", roleLevel );
            datajson.put( "productId", productId );
            datajson.put( "productName", productName );
            datajson.put( "currencytype", currencytype );
            datajson.put( "notifyURL", notifyURL);

            String sign = CommonFunctionUtils.getSignString(service, appId, appKey, datajson);

            HashMap<String, String> map = new HashMap<String,String>();
            map.put( "service", service );
            map.put( "appid", appId);
            map.put( "extension", extension );
            map.put( "data", datajson.toString() );

            map.put( "appsFlyerId", GlobalSettings.getInstance().getAppsflyerId() );
            map.put( "sign", sign );

            String resultStr = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, map);
            YGLog.d("getOrderId result: "+ resultStr);

            JSONObject resultJson = new JSONObject(resultStr);
            result.state = resultJson.optJSONObject("state");
            result.data = resultJson.optJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Creates an order at a separate fixed endpoint rather than Constants.BASE_URL, and sends
     * every field as its own form parameter instead of a "data" JSON string.
     */
    public HttpResultData getMycardOrderId(String uid, String price, String serverId, String serverName, String roleId, String roleName, String roleLevel, String extension) {
        HttpResultData result = new HttpResultData();

        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        if ( null == baseInfo ) {
            return result;
        }

        String channel = GlobalSettings.getInstance().getChannel();
        String appKey = GlobalSettings.getInstance().getAppKey();
        String appId = GlobalSettings.getInstance().getAppId();
        String uuid = baseInfo.UUID;
        // Current time in milliseconds as a decimal string; it is read once so the signed JSON and
        // the form carry the same value.
        String time = System.currentTimeMillis() + "";

        JSONObject datajson = new JSONObject();
        try {
            datajson.put( "uid", uid );
            datajson.put( "udid", uuid );
            datajson.put( "serverId", serverId );
            datajson.put( "serverName", serverName );
            datajson.put( "roleId", roleId );
            datajson.put( "roleName", roleName );
            datajson.put( "roleLevel", roleLevel );
            datajson.put( "price", price );
            datajson.put( "time", time );

            // No service name is passed, so the signature inputs are app id, key and the nine
            // fields in datajson; extension is sent unsigned.
            String sign = CommonFunctionUtils.getSignString("", appId, appKey, datajson);

            Map<String, String> map = new HashMap<String, String>();
            map.put( "appid", appId );
            map.put( "uid", uid );
            map.put( "udid", uuid );
            map.put( "serverId", serverId );
            map.put( "serverName", serverName );
            map.put( "roleId", roleId );
            map.put( "roleName", roleName );
            map.put( "roleLevel", roleLevel );
            map.put( "price", price );
            map.put( "extension", extension );
            map.put( "time", time );
            map.put( "sign", sign );

            String resultStr = HttpConnectionUtil.getHttp().postRequest("https://orders.gamevendor.example/api/createOrder.php", map);
            YGLog.d("getMycardOrderId result: "+ resultStr);

            JSONObject resultJson = new JSONObject(resultStr);
            result.state = resultJson.optJSONObject("state");
            result.data = resultJson.optJSONObject("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reports a finished store purchase under service "sdk.pay.google". Any exception thrown
     * inside is logged and caught here, so the caller gets a result whose fields may still be
     * null.
     */
    public HttpResultData verifyGooglePay( PayInfo payInfo ) {
        HttpResultData result = new HttpResultData();
        try {

            BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();

            String appKey = GlobalSettings.getInstance().getAppKey();
            String service = "sdk.pay.google";
            String appId = GlobalSettings.getInstance().getAppId();
            String channel = GlobalSettings.getInstance().getChannel();
            String uuid = baseInfo.UUID;
            // Takes uid from the sign-in result, so the user must be signed in before this runs.
            String uid = baseInfo.signInResult.getUid();
            String currencytype = payInfo.getCurrencyType();

            JSONObject dataJson = new JSONObject();
            dataJson.put("channel", channel);
            dataJson.put("udid", uuid );
            dataJson.put("uid", uid );
            dataJson.put("price", payInfo.getPrice() );
            dataJson.put("currencytype", currencytype );

            // The signature covers channel, udid, uid, price and currencytype only; productId,
            // gameOrderId, callbackInfo and extension below go as unsigned form fields.
            String sign = CommonFunctionUtils.getSignString(service, appId, appKey, dataJson);
            Map<String, String> map = new HashMap<String, String>();
            map.put( "service", service );
            map.put( "appid", appId );
            map.put( "extension", payInfo.getExtension() );
            map.put( "productId", payInfo.getProductId() );
            map.put( "price", payInfo.getPrice() );
            map.put( "gameOrderId", payInfo.getGameOrderId() );
            // callbackInfo is sent in its toString() form.
            map.put( "callbackInfo", payInfo.getCallbackInfo().toString() );
            map.put( "appsFlyerId", GlobalSettings.getInstance().getAppsflyerId() );
            map.put( "data", dataJson.toString() );
            map.put( "sign", sign );

            String resultStr = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, map);
            YGLog.e( "verifyGooglePay result: " + resultStr);

            JSONObject resultJson = new JSONObject(resultStr);
            result.state = resultJson.optJSONObject("state");
            // msg is URL-decoded only for logging; result.state keeps the text as received.
            YGLog.e("msg: " + URLDecoder.decode(result.state.optString("msg")));
            result.data = resultJson.optJSONObject("data");

        } catch (Exception e) {
            YGLog.e( "verifyGooglePay result:Exception "+ e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the backend for an order's status under "sdk.pay.query"; uploadWebPayOrder calls it
     * after the web payment dialog closes and treats state code 1 as paid.
     */
    public HttpResultData queryPay( String orderId ) {
        HttpResultData result = new HttpResultData();
        try {

            BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();

            String appKey = GlobalSettings.getInstance().getAppKey();
            String service = "sdk.pay.query";
            String appId = GlobalSettings.getInstance().getAppId();
            String channel = GlobalSettings.getInstance().getChannel();
            String uuid = baseInfo.UUID;
            String uid = baseInfo.signInResult.getUid();

            JSONObject dataJson = new JSONObject();
            dataJson.put("channel", channel);
            dataJson.put("udid", uuid );
            dataJson.put("uid", uid );
            // orderId is the only field tied to this request; the rest identify app, device and
            // user.
            dataJson.put("orderId", orderId );

            String sign = CommonFunctionUtils.getSignString(service, appId, appKey, dataJson);
            Map<String, String> map = new HashMap<String, String>();
            map.put( "service", service );
            map.put( "appid", appId );
            map.put( "data", dataJson.toString() );
            map.put( "appsFlyerId", GlobalSettings.getInstance().getAppsflyerId() );
            map.put( "sign", sign );

            String resultStr = HttpConnectionUtil.getHttp().postRequest(Constants.BASE_URL, map);
            YGLog.e( "queryPay result: " + resultStr);

            JSONObject resultJson = new JSONObject(resultStr);
            result.state = resultJson.optJSONObject("state");
            YGLog.e("msg: " + URLDecoder.decode(result.state.optString("msg")));
            result.data = resultJson.optJSONObject("data");

        } catch (Exception e) {
            YGLog.e( "queryPay result:Exception "+ e);
            e.printStackTrace();
        }
        return result;
    }

}
