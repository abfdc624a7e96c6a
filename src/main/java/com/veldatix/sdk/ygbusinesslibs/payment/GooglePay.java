/*
 * Runs Google Play in-app billing through one shared instance: init creates the IabHelper and
 * starts setup, pay launches a purchase flow, and a successful purchase is stored in PayInfoCache,
 * consumed, then verified with the server. Because the order is cached before consuming, one that
 * fails verification stays cached. queryInventory runs after each successful setup; it consumes
 * any purchases still owned and resends cached orders. Results reach the caller through the
 * PaymentCallback given to the latest pay call, with failure codes 2, 3, 4 and 5. The host
 * activity must forward onActivityResult so the helper can finish a purchase flow.
 */
package com.veldatix.sdk.ygbusinesslibs.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.interfaces.PaymentCallback;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayInfo;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayResult;
import com.veldatix.sdk.ygbusinesslibs.payment.util.IabHelper;
import com.veldatix.sdk.ygbusinesslibs.payment.util.IabResult;
import com.veldatix.sdk.ygbusinesslibs.payment.util.Inventory;
import com.veldatix.sdk.ygbusinesslibs.payment.util.Purchase;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.network.HttpResultData;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {
    private IabHelper mIabHelper;
    private PaymentCallback mPaymentCallback;
    private boolean mIsLastConsume;
    /**
     * Set only when billing setup succeeds. While it is false, pay fails at once and init tries
     * setup again.
     */
    private boolean hasSetup;
    /**
     * Number of verification requests verifyOrderInfo sends before it gives up on an order.
     */
    public static final int RETRY_TIMES = 5;
    private final boolean DEBUG = false;

    public boolean hasSetup() {
        return hasSetup;
    }


    // 单例模式
    private GooglePay() {
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is built lazily,
     * and class loading makes that thread-safe.
     */
    private static class SingletonHolder {
        static GooglePay instance = new GooglePay();
    }

    public static GooglePay getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * The helper is created once and keeps its first key, so a later call with a different key
     * reuses the old helper. Setup starts only while hasSetup is false, so calling init again
     * after a failed setup retries it. A device without Play services gets only a toast.
     */
    public void init(final Activity activity, String googleKey) {
        if (mIabHelper == null) {
            mIabHelper = new IabHelper(activity, googleKey);
        }
        mIabHelper.enableDebugLogging(DEBUG);//false为线上，true为debug模式
        if (!hasSetup) {
            if (checkPlayServices(activity)) {
                mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        YGLog.d("Setup finish");
                        if (!result.isFailure()) {
                            hasSetup = true;
                            YGLog.d("Setup successful. Querying inventory.");
                            // Runs as soon as billing works, so leftover purchases are consumed
                            // and cached orders resent on every successful setup.
                            queryInventory(activity);
                        } else {
                            YGLog.d("**** TrivialDrive Error: " + result);
                        }
                    }
                });
            } else {
                Toast.makeText(activity, ResourceUtils.getString(activity, "com_veldatix_sdk_toast_google_init_failed"), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * 请求google商店支付
     *
     * @param activity   当前activity
     * @param extension  额外参数（推荐以订单号作为参数，后期用其作为查询订单的条件）
     * @param productId  商品的productId
     * @param payCallbak 支付结果的回调
     */
    public void pay(final Activity activity, final String productId, final String extension, PaymentCallback payCallbak) {
        // The callback is replaced on every call, so results of an earlier purchase that is still
        // running go to the newest caller.
        mPaymentCallback = payCallbak;
        if (!hasSetup) {
            String errMsg = ResourceUtils.getString(activity, "com_veldatix_sdk_toast_google_init_failed");
            // Code 4 means setup has not succeeded, for example because init was not called or
            // setup failed.
            onGooglePayFailure(4, errMsg);
            return;
        }
        if (!checkPlayServices(activity)) {
            String errMsg = ResourceUtils.getString(activity, "com_veldatix_sdk_toast_google_play_service_unavailable");
            onGooglePayFailure(3, errMsg);
            YGLog.e(errMsg);
        } else if (!hasSetup) {
            String errMsg = "com_veldatix_sdk_toast_google_in_app_billing_unavailable";
            onGooglePayFailure(3, errMsg);
            YGLog.e(errMsg);
        } else {
            // The listener uses extension to drop the cached order when the purchase fails. On
            // success it uses the purchase's developer payload to find the order; both values are
            // used as order-id keys into PayInfoCache.
            mIabHelper.launchPurchaseFlow(activity, productId, Constants.REQUEST_CODE_GOOGLE_PAY,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                            YGLog.e("Purchase finished#extension: " + extension);
                            if (purchase != null && result.isSuccess()) {
                                YGLog.e("Purchase finished: " + result + ", purchase: " + purchase);
                                JSONObject callbackInfo = new JSONObject();
                                try {
                                    // The receipt JSON, signature and message are attached to the
                                    // cached order before consuming, so the saved entry carries
                                    // them for verification and later retries.
                                    callbackInfo.put("inapp_purchase_data", new JSONObject(purchase.getOriginalJson()));
                                    callbackInfo.put("inapp_data_signature", purchase.getSignature());
                                    callbackInfo.put("message", result.getMessage());
                                    YGLog.e("onIabPurchaseFinished: getDeveloperPayload " + purchase.getDeveloperPayload());
                                    PayInfo payInfo = PayInfoCache.getInstance().getPayInfo(purchase.getDeveloperPayload());
                                    payInfo.setCallbackInfo(callbackInfo);
                                    // Marked consumed before consumeAsync finishes. reportPayInfos
                                    // treats consumed entries as ready to verify instead of ageing
                                    // them out.
                                    payInfo.setConsumed(true);
                                    PayInfoCache.getInstance().setPayInfo(payInfo);
                                    // Saved to disk before consuming, so the order is still cached
                                    // on the next start if verification never completes.
                                    PayInfoCache.getInstance().saveCachePayInfos(activity);
                                    consumeProduct(activity, purchase);
                                } catch (JSONException e) {
                                    YGLog.d("onIabPurchaseFinished json error " + e.toString());
                                    // A JSON error stops before consumeProduct, so the purchase
                                    // stays owned and is consumed by the next queryInventory.
                                    onGooglePayFailure(5, "verify failed.Exception:" + e);
                                    e.printStackTrace();
                                }
                            } else {
                                YGLog.d("onIabPurchaseFinished: payFailure");
                                // The cache key removed here is the extension given to pay.
                                PayInfoCache.getInstance().removePayInfo(extension);
                                onGooglePayFailure(5, "onIabPurchaseFinished: payFailure");
                            }
                        }


                    }, extension);
        }
    }

    private void onGooglePaySuccess(PayResult payResult) {
        if (mPaymentCallback != null) {
            mPaymentCallback.onSuccess(payResult);
        }
    }

    private void onGooglePayFailure(int code, String msg) {
        if (mPaymentCallback != null) {
            mPaymentCallback.onFailure(code,msg);
        }
    }

    //谷歌服务可用的时候
    private boolean checkPlayServices(Context mContext) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCode = api.isGooglePlayServicesAvailable(mContext);
        // Any status other than SUCCESS counts as unavailable, including ones the user could
        // resolve.
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 查询是否有未消耗的订单
     */
    public void queryInventory(final Activity activity) {
        if (!checkPlayServices(activity)) {
            Toast.makeText(activity, "com_veldatix_sdk_toast_google_play_service_unavailabl", Toast.LENGTH_LONG).show();
        } else if (!hasSetup) {
            Toast.makeText(activity, "com_veldatix_sdk_toast_google_in_app_billing_unavailable", Toast.LENGTH_LONG).show();
        } else {
            mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    YGLog.d("Query inventory finished.");
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mIabHelper == null) {
                        return;
                    }
                    // Is it a failure?
                    if (result.isFailure()) {
                        YGLog.e("Failed to query inventory: " + result.toString());
                        return;
                    }
                    /**
                     * @method getAllOwnedSkus 获取存储的所有的商品
                     */
                    int skusLength = inv.getAllOwnedSkus().size();
                    // Each owned SKU is consumed. When a consume succeeds, its cached order, if
                    // any, is verified.
                    if (skusLength > 0) {
                        for (int i = 0; i < skusLength; i++) {
                            String productId = inv.getAllOwnedSkus().get(i);
                            Purchase purchase = inv.getPurchase(productId);
                            consumeProduct(activity, purchase);
                        }

                    }
                    // Afterwards, verification is resent for consumed cached orders, and
                    // unconsumed ones are aged; see reportPayInfos.
                    PayInfoCache.getInstance().reportPayInfos(activity);
                    YGLog.d("Query inventory was successful.");
                }
            });
        }
    }




    private void consumeProduct(final Activity activity, final Purchase purchase) {
        // A null purchase is ignored.
        if (purchase != null) {
            YGLog.e("consume Purchase:" + purchase);
            mIabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    YGLog.d("Consumption finished.Purchase: " + purchase + ", result: " + result);
                    if (result.isSuccess()) {
                        PayInfo info = PayInfoCache.getInstance().getPayInfo(purchase.getDeveloperPayload());
                        // A purchase with no cached order under its payload is consumed but never
                        // verified or reported.
                        if (null != info) {
                            verifyOrderInfo(activity, info);
                        }
                    } else {
                        YGLog.e("Error while consuming: " + result);
                    }
                }
            });
        }
    }

    /**
     * 向服务器验证订单，失败时重试，最终失败则保留缓存
     */
    private void verifyOrderInfo(Activity activity, PayInfo payInfo) {
        // what and msg keep the last response across attempts. A request that returns no state
        // leaves both unchanged, so an earlier failure code still applies.
        int what = 0;
        String msg = "";
        // For example, if the server answers code 0 five times, the loop ends, and the failure
        // path below runs with the last msg.
        for (int i = 0; i < RETRY_TIMES; i++) {
            /**
             * 验证google支付成功
             */
            HttpResultData resultData = new PayService().verifyGooglePay(payInfo);
            if (null != resultData && null != resultData.state) {
                what = resultData.state.optInt("code", 0);
                msg = resultData.state.optString("msg", "verify failed");
            }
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
                // The result is marked sent only when the response data has isSend equal to 1.
                int isSend = dataObj.optInt("isSend", 0);
                if (isSend == 1) {
                    payResult.setSend(true);
                }
                // A verified order is removed from memory and disk before the caller gets its
                // success.
                PayInfoCache.getInstance().removePayInfo(payInfo.getOrderId());

                PayInfoCache.getInstance().saveCachePayInfos(activity);
                onGooglePaySuccess(payResult);
                return;
            }
        }
        // After all attempts fail, the order is put back and saved so it stays cached for later
        // retries. The failure has code 2 and the last server message, or an empty message if no
        // attempt returned a state.
        PayInfoCache.getInstance().setPayInfo(payInfo);
        PayInfoCache.getInstance().saveCachePayInfos(activity);
        onGooglePayFailure(2,msg);
    }


    /**
     * Needs init to have run first, because mIabHelper is created there.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }

}
