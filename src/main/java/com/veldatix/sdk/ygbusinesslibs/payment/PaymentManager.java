/*
 * Runs a purchase from request to result callback. pay stores the activity and callback, then
 * invokePay, on a new thread, asks PayService for the pay state and, when it is GOOGLE_PAY or
 * WEB_PAY, for an order id. The outcome goes as a Message to WorkHandler, which calls
 * onCreateOrderSuccess or onPayFailure on the handler's thread. onCreateOrderSuccess caches the
 * PayInfo and either starts GooglePay or shows WebPaymentDialog, whose close leads to a status
 * query and then onPaySuccess or onPayFailure. init must run before pay, since it creates the
 * handler.
 */
package com.veldatix.sdk.ygbusinesslibs.payment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.veldatix.sdk.ygbusinesslibs.common.BaseInfo;
import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.interfaces.FragmentCloseCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.PaymentCallback;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayInfo;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayParam;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayResult;
import com.veldatix.sdk.ygbusinesslibs.payment.ui.WebPaymentDialog;
import com.veldatix.sdk.ygcommonlibs.network.HttpResultData;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.lang.ref.WeakReference;

public class PaymentManager {

    /**
     * Compared with the server's "payState" string and stored as the PayInfo pay type; any other
     * value ends the payment with a failure in invokePay.
     */
    public static final String GOOGLE_PAY = "1";
    public static final String WEB_PAY = "2";

    private static class SingletonHolder {
        static final PaymentManager instance = new PaymentManager();
    }

    /**
     * Set by each pay call and read by every later step, so a second pay before the first ends
     * sends both flows' results to the newer callback.
     */
    private Activity mActivity;
    private PaymentCallback mPaymentCallback;

    /**
     * Built with no Looper argument, so it binds to the thread that calls init, and handleMessage,
     * with its fragment and GooglePay steps, runs there.
     */
    private WorkHandler mHandler;

    private PaymentManager() {
    }

    public static PaymentManager getInstance() {
        return SingletonHolder.instance;
    }

    public void init(Activity activity) {
        // All three must be done before pay; the cache set up here receives each PayInfo in
        // onCreateOrderSuccess.
        PayInfoCache.getInstance().init(activity);
        GooglePay.getInstance().init(activity, GlobalSettings.getInstance().getGooglePayPublicKey());
        mHandler = new WorkHandler(this);
    }

    /**
     * 支付
     *
     * @param activity        activity
     * @param payParam        payParam
     * @param paymentCallback paymentCallback
     */
    public void pay(final Activity activity, final PayParam payParam, final PaymentCallback paymentCallback) {
        mActivity = activity;
        mPaymentCallback = paymentCallback;
        invokePay(activity, payParam);
    }

    public void onCreateOrderSuccess(PayInfo payInfo) {
        PayInfoCache.getInstance().setPayInfo(payInfo);
        String payState = payInfo.getPayType();
        // invokePay only posts a PayInfo whose type is one of these two values.
        switch (payState) {
            case GOOGLE_PAY:
                GooglePay.getInstance().pay(mActivity, payInfo.getProductId(), payInfo.getOrderId(), mPaymentCallback);
                break;
            case WEB_PAY:
                // Removing an existing dialog in the same transaction that shows the new one keeps
                // at most one WebPaymentDialog under this tag; addToBackStack lets Back undo the
                // transaction.
                FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
                Fragment prevFragment = mActivity.getFragmentManager().findFragmentByTag(WebPaymentDialog.TAG);
                if(prevFragment != null) {
                    ft.remove(prevFragment);
                }
                ft.addToBackStack(null);
                WebPaymentDialog.newInstance(payInfo, new FragmentCloseCallback() {
                    @Override
                    public void onClose() {
                        // Off the main thread, which may make no network call.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs once per dialog close and ends in exactly one of
                                // onPaySuccess or onPayFailure.
                                uploadWebPayOrder(payInfo);
                            }
                        }).start();
                    }
                }).show(ft, WebPaymentDialog.TAG);
                break;
        }
    }

    /**
     * Callbacks run on the caller's thread: the web flow reaches here from a background thread,
     * while handler failures arrive on the thread that ran init.
     */
    public void onPaySuccess(PayResult payResult){
        mPaymentCallback.onSuccess(payResult);
    }

    public void onPayFailure(int code, String errorMsg){
        mPaymentCallback.onFailure(code, errorMsg);
    }

    private void uploadWebPayOrder(PayInfo payInfo) {
        try {
            // Waits 1.5 seconds before the status query; an interrupt is printed and the query
            // runs at once.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        HttpResultData resultData = PayService.getInstance().queryPay(payInfo.getOrderId());
        // Defaults mean failure: with a reply that has no state, code stays 0 and msg stays empty.
        int code = 0;
        String msg = "";
        if (resultData != null && resultData.state != null) {
            code = resultData.state.optInt("code", 0);
            // A state without msg falls back to the failure text, whereas no state at all leaves
            // msg empty and gets the cancel text below; for example, no state gives code 0, msg ""
            // and onPayFailure(6, cancel text).
            msg = resultData.state.optString("msg", ResourceUtils.getString(mActivity, "com_veldatix_sdk_toast_pay_failure"));
        }
        if (code == 1) {
            PayResult result = new PayResult();
            result.setUid(payInfo.getUid());
            result.setPrice(payInfo.getPrice());
            result.setProductId(payInfo.getProductId());
            result.setOrderId(payInfo.getOrderId());
            result.setPayType(payInfo.getPayType());
            result.setCurrencyType(payInfo.getCurrencyType());
            result.setExtension(payInfo.getExtension());

            // isSend of 1 marks the result as sent; a missing key counts as 0.
            if (resultData.data.optInt("isSend", 0) == 1) {
                result.setSend(true);
            }
            onPaySuccess(result);
        } else {
            msg = TextUtils.isEmpty(msg) ? ResourceUtils.getString(mActivity, "com_veldatix_sdk_toast_pay_cancel") : msg;
            // Code 6 is the same one WorkHandler uses for pay-state and order failures.
            onPayFailure(6, msg);
        }
    }

    /**
     * Holds the manager weakly so a queued message does not keep it reachable; if it has been
     * collected, the message is dropped.
     */
    private static class WorkHandler extends Handler {
        private WeakReference<PaymentManager> ref;
        public final static int CREATE_ORDER_SUCCESS = 1;
        public final static int PAY_FAILURE = 2;

        public WorkHandler(PaymentManager instance) {
            ref = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            PaymentManager paymentManager = ref.get();
            if (paymentManager != null) {
                switch (msg.what) {
                    case CREATE_ORDER_SUCCESS:
                        paymentManager.onCreateOrderSuccess( (PayInfo) msg.obj );
                        break;
                    case PAY_FAILURE:
                        paymentManager.onPayFailure( 6, (String) msg.obj );
                        break;
                }
            }
        }
    }

    private void invokePay(final Context context, final PayParam payParam) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every branch below sends this one message exactly once.
                Message msg = Message.obtain();
                int payStateCode = 0;
                String payState = "";
                BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
                // Needs a signed-in user, since uid is read from the sign-in result.
                String uid = baseInfo.signInResult.getUid();

                HttpResultData payStateResult = PayService.getInstance().getPayState(uid, payParam);
                if (payStateResult != null && payStateResult.state != null) {
                    payStateCode = payStateResult.state.optInt("code", 0);
                }

                // payState is read only after a success code; otherwise it stays "" and the last
                // else reports failure. For example, code 1 with payState "2" goes on to fetch an
                // order for web pay.
                if ( payStateCode == 1) {
                    payState = payStateResult.data.optString("payState", "");
                }

                if ( payState.equals(GOOGLE_PAY) || payState.equals(WEB_PAY) ) {
                    int orderIdCode = 0;
                    // A fresh PayService acts like the singleton because it holds no state.
                    HttpResultData result = new PayService().getOrderId( uid, payParam );
                    if (result != null && result.state != null)
                        orderIdCode = result.state.optInt("code", 0);

                    if (orderIdCode == 1) {
                        String payUrl = "";
                        // Missing keys become "", so a success reply without pay_url still yields
                        // a PayInfo.
                        String orderId = result.data.optString("order_id", "");
                        payUrl = result.data.optString("pay_url", "");

                        PayInfo payInfo = new PayInfo();
                        payInfo.setUid(uid);
                        payInfo.setPrice(payParam.getPrice());
                        payInfo.setCurrencyType(payParam.getCurrencyType());
                        payInfo.setProductId(payParam.getProductId());
                        payInfo.setOrderId(orderId);
                        payInfo.setPayType(payState);
                        payInfo.setPayUrl(payUrl);
                        payInfo.setExtension(payParam.getExtension());

                        msg.what = WorkHandler.CREATE_ORDER_SUCCESS;
                        msg.obj = payInfo;
                        mHandler.sendMessage(msg);

                    } else {
                        // The server's msg replaces this local text whenever a state object came
                        // back.
                        String errMsg = ResourceUtils.getString(context, "com_veldatix_sdk_toast_get_order_id_failure");
                        if (result != null && result.state != null) {
                            errMsg = result.state.optString("msg", errMsg);
                        }
                        msg.what = WorkHandler.PAY_FAILURE;
                        msg.obj = errMsg;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    String errMsg = ResourceUtils.getString(context, "com_veldatix_sdk_toast_get_pay_state_failure");
                    if (payStateResult != null && payStateResult.state != null) {
                        errMsg = payStateResult.state.optString("msg", errMsg);
                    }
                    msg.what = WorkHandler.PAY_FAILURE;
                    msg.obj = errMsg;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();

    }

    /**
     * The host activity must forward its onActivityResult here; only REQUEST_CODE_GOOGLE_PAY is
     * passed on to GooglePay.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode == Constants.REQUEST_CODE_GOOGLE_PAY ) {
            GooglePay.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

}
