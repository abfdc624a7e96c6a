/*
 * Keeps pending payment orders in memory, keyed by order id, and mirrors them to app-private
 * SharedPreferences as one JSON string so that orders waiting for server verification survive
 * restarts. init must run first to replace the empty startup map with the saved one. GooglePay
 * adds and removes entries around each purchase. reportPayInfos resends verification for consumed
 * orders and drops unconsumed ones after a fixed number of passes.
 */
package com.veldatix.sdk.ygbusinesslibs.payment;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayInfo;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayResult;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.network.HttpResultData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayInfoCache {
    private static final String TAG = "PayInfoCache";
    /**
     * Keyed by order id; setPayInfo and loadCachePayInfos both use getOrderId as the key.
     */
    private HashMap<String, PayInfo> mPayInfos;//缓存的支付数据
    public static final String PAY_INFO_CACHE = "pay_info_cache";
    /**
     * Limits both the verification attempts per report call and the number of passes an unconsumed
     * order survives.
     */
    int RETRY_TIMES = 5;

    private PayInfoCache() {
        mPayInfos = new HashMap<>();
    }

    private static class SingletonHandler {
        private static final PayInfoCache instance = new PayInfoCache();
    }

    public static PayInfoCache getInstance() {
        return SingletonHandler.instance;
    }

    /**
     * Replaces the whole map, so entries set before init are discarded.
     */
    public void init(Context context) {
        mPayInfos = loadCachePayInfos(context);
    }

    public void saveCachePayInfos(Context context) {
        // Builds a JSON object whose "data" array holds one object per entry, with the same fields
        // loadCachePayInfos reads back.
        JSONObject payInfosObj = new JSONObject();
        JSONArray payInfosArray = new JSONArray();
        try {
            for (String key : mPayInfos.keySet()) {
                PayInfo payInfo = mPayInfos.get(key);
                JSONObject payInfoObj = new JSONObject();
                payInfoObj.put("uid", payInfo.getUid())
                        .put("price", payInfo.getPrice())
                        .put("gameOrderId", payInfo.getGameOrderId())
                        .put("orderId", payInfo.getOrderId())
                        .put("productId", payInfo.getProductId())
                        .put("payType", payInfo.getPayType())
                        .put("currencyType", payInfo.getCurrencyType())
                        .put("extension", payInfo.getExtension())
                        .put("isConsumed", payInfo.isConsumed())
                        .put("callbackInfo", payInfo.getCallbackInfo());
                payInfosArray.put(payInfoObj);
            }
            payInfosObj.put("data", payInfosArray);
            SharedPreferences sp = context.getSharedPreferences("data_sdk_preferences.xml", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(PAY_INFO_CACHE, payInfosObj.toString());
            // commit writes synchronously, so the data is on disk when this method returns.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private HashMap<String, PayInfo> loadCachePayInfos(Context context) {
        HashMap<String, PayInfo> payInfos = new HashMap<>();
        SharedPreferences sp = context.getSharedPreferences("data_sdk_preferences.xml", Context.MODE_PRIVATE);

        String jsonStr = sp.getString(PAY_INFO_CACHE, "");
        // If nothing has been saved yet, the result is an empty map.
        if (!jsonStr.isEmpty()) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                YGLog.e("loadCachePayInfos: jsonObj" + jsonObj);
                JSONArray payInfoArray = jsonObj.optJSONArray("data");
                for (int i = 0; i < payInfoArray.length(); i++) {
                    JSONObject payInfoObj = payInfoArray.getJSONObject(i);
                    PayInfo payInfo = new PayInfo();
                    payInfo.setUid(payInfoObj.optString("uid"));
                    payInfo.setPrice(payInfoObj.optString("price"));
                    payInfo.setGameOrderId(payInfoObj.optString("gameOrderId"));
                    payInfo.setOrderId(payInfoObj.optString("orderId"));
                    payInfo.setProductId(payInfoObj.optString("productId"));
                    payInfo.setPayType(payInfoObj.optString("payType"));
                    payInfo.setCurrencyType(payInfoObj.optString("currencyType"));
                    payInfo.setCallbackInfo(payInfoObj.optJSONObject("callbackInfo"));
                    payInfo.setExtension(payInfoObj.optString("extension"));
                    payInfo.setConsumed(payInfoObj.optBoolean("isConsumed"));
                    // An entry with an order id seen earlier overwrites the earlier one.
                    payInfos.put(payInfo.getOrderId(), payInfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            YGLog.e("local json is null:");
        }
        return payInfos;
    }


    public void removePayInfo(String orderId) {
        mPayInfos.remove(orderId);
    }

    public void setPayInfo(PayInfo payInfo) {
        if (null != payInfo) {
            mPayInfos.put(payInfo.getOrderId(), payInfo);
        }
    }

    public PayInfo getPayInfo(String key) {
        return mPayInfos.get(key);
    }

    public void reportPayInfos(Context context) {
        Iterator<Map.Entry<String, PayInfo>> iterator = mPayInfos.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PayInfo> entry = iterator.next();
            PayInfo payInfo = entry.getValue();
            // A consumed order is removed only when the server confirms it. Otherwise it stays
            // cached for the next pass.
            if (payInfo.isConsumed()) {
                boolean result = report(payInfo);
                if (result) {
                    iterator.remove();
                }
            } else {
                // Unconsumed orders age by one per pass. For example, an entry with count 4
                // becomes 5 on this pass and is dropped on the next one.
                if (payInfo.getResendTimes() >= RETRY_TIMES) {
                    iterator.remove();
                } else {
                    payInfo.addResendTimes();
                    // Putting a new value under an existing key is not a structural change, so the
                    // iterator stays valid.
                    mPayInfos.put(payInfo.getOrderId(), payInfo);
                }
            }
        }
        // The pruned map is written to disk after each pass.
        saveCachePayInfos(context);
    }

    /**
     * Sends up to RETRY_TIMES verification requests and returns true at the first response with
     * code 1, or false after all attempts fail.
     */
    private boolean report(PayInfo payInfo) {
        boolean reported = true;
        int what = 0;
        String msg = "";
        for (int i = 0; i < RETRY_TIMES; i++) {
            HttpResultData resultData = new PayService().verifyGooglePay(payInfo);
            if (null != resultData && null != resultData.state) {
                what = resultData.state.optInt("code", 0);
                msg = resultData.state.optString("msg", "verify failed");
            }
            // A request that returns no state leaves what unchanged, so the attempt counts as a
            // failure unless an earlier one succeeded.
            if (what == 1) {
                PayResult payResult = new PayResult();
                payResult.setUid(payInfo.getUid());
                payResult.setPrice(payInfo.getPrice());
                payResult.setProductId(payInfo.getProductId());
                payResult.setOrderId(payInfo.getOrderId());
                payResult.setPayType(payInfo.getPayType());
                payResult.setCurrencyType(payInfo.getCurrencyType());
                payResult.setExtension(payInfo.getExtension());
                JSONObject dataObj =  resultData.data;
                int isSend = dataObj.optInt("isSend", 0);
                if (isSend == 1) {
                    payResult.setSend(true);
                }
                return reported;
            }
        }
        return false;
    }
}
