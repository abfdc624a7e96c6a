/*
 * Abstract base for the SDK entry point: subclasses supply lifecycle, sign-in and sign-out, while
 * this class runs initialization, analytics reporting and activity-result routing. init checks its
 * arguments and calls initial, which reads string resources into GlobalSettings, sets up
 * AppsFlyer, account, customer service, payment, Facebook and Firebase, and starts a thread that
 * loads device and server info. That thread reports through InitHandler, which calls onInitSuccess
 * or onInitFailure on the thread that called init, setting hasInitialized and answering the stored
 * InitCallback. The report methods use objects created in initial, so they need it to have run.
 */
package com.veldatix.sdk.ygbusinesslibs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldatix.sdk.ygbusinesslibs.account.LoginInfo;
import com.veldatix.sdk.ygbusinesslibs.account.LoginService;
import com.veldatix.sdk.ygbusinesslibs.account.YGAccountManager;
import com.veldatix.sdk.ygbusinesslibs.common.BaseInfo;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.customerservice.CustomerServiceManager;
import com.veldatix.sdk.ygbusinesslibs.initial.InitManager;
import com.veldatix.sdk.ygbusinesslibs.interfaces.InitCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.PaymentCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignOutCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SubmitCallback;
import com.veldatix.sdk.ygbusinesslibs.payment.PaymentManager;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayResult;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.utils.AdvertisingIdClient;
import com.veldatix.sdk.ygcommonlibs.utils.DeviceUtil;
import com.veldatix.sdk.ygcommonlibs.utils.LocaleUtils;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class VeldaTixSDKBase {
    /**
     * Activity used by initial, the analytics set-up and the reporting calls; init overwrites it
     * on every call, even after initialization has finished.
     */
    protected Activity mActivity;

    /**
     * Subclasses forward the host activity's lifecycle events through these; nothing in this class
     * calls them itself.
     */
    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void autoSignIn(Activity activity, final SignInCallback signInCallback);

    public abstract void signIn(Activity activity, final SignInCallback signInCallback);

    public abstract void signOut(final Activity activity, final SignOutCallback signOutCallback);


    /**
     * Set only by onInitSuccess, after the background info fetch succeeds; init checks it to skip
     * repeated set-up.
     */
    protected boolean hasInitialized = false;
    /**
     * Created in facebookAnalyticsInit; reportPaymentInfo, reportSignInInfo and reportSignOutInfo
     * dereference it, so they need initial to have reached that step.
     */
    protected AppEventsLogger mFacebookLogger;
    protected PaymentCallback mPaymentCallback;
    protected InitCallback mInitCallback;
    protected SubmitCallback mSubmitCallback;
    /**
     * Created at the start of initial, before initDeviceInfo starts the thread that posts to it.
     */
    protected InitHandler mInitHandler;
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * 初始化方法
     */
    public void init(final Activity activity, final String appKey, String appId, String[] permission, @NonNull InitCallback initCallback) {
        // The callback and activity are replaced before the hasInitialized check, so a repeated
        // call after success returns without calling the new callback but still updates mActivity.
        mInitCallback = initCallback;
        mActivity = activity;
        if (hasInitialized) return;
        if (mActivity == null) {
            initCallback.onFailure(InitCallback.CONTEXT_NULL, "context is null");
            return;
        }

        if (appKey == null || appKey.isEmpty()) {
            mInitCallback.onFailure(InitCallback.PARAMS_NULL, "appKey is null");
            return;
        }

        // Checks run in order, appKey then appId, and only the first failure is reported; with
        // both null, only PARAMS_NULL "appKey is null" is sent.
        if(appId == null || appId.isEmpty()){
            mInitCallback.onFailure(InitCallback.PARAMS_NULL, "appId is null");
            return;
        }
        initial(mActivity, appKey, appId);
    }


    /**
     * Convenience overload that passes null for the permission array.
     */
    public void init(final Activity activity, final String appKey, String appId, @NonNull InitCallback initCallback) {
        init(activity, appKey, appId, null, initCallback);
    }

    /**
     * 获取AndroidManifest中申请的权限
     */
    private void getUsesPermission(Activity context, String packName) {
        // Prints each permission the package requests, with its group label, label and
        // description, to standard output; any exception, such as a failed lookup for one
        // permission, ends the whole loop and is swallowed by the empty catch.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo mPackageInfo = pm.getPackageInfo(packName, PackageManager.GET_PERMISSIONS);
            //获取当AndroidManifest.xml 中的所有应用权限信息
            String[] permissions = mPackageInfo.requestedPermissions;

            for (int i = 0; i < permissions.length; i++) {
                String usesPermissionName = permissions[i];// 权限名字
                System.out.println("usesPermissionName=" + usesPermissionName);

                //通过PackageManager 获取到权限的详细信息 PermissionInfo
                PermissionInfo mPermissionInfo = pm.getPermissionInfo(usesPermissionName, 0);
                // protectionLevel=0 ====  PermissionInfo.PROTECTION_NORMAL 普通的权限

                // protectionLevel=1 ====  PermissionInfo.PROTECTION_DANGEROUS 危险的权限

                // protectionLevel=2 ====  PermissionInfo.PROTECTION_SIGNATURE  签名权限

                // protectionLevel=3 ====  PermissionInfo.PROTECTION_SIGNATURE_OR_SYSTEM 签名或者位于系统镜像下的应用

                PermissionGroupInfo permissionGroup = pm.getPermissionGroupInfo(mPermissionInfo.group, 0);

                System.out.println("permissionGroup=" + permissionGroup.loadLabel(pm).toString());
                String mPermissionLabel = mPermissionInfo.loadLabel(pm).toString();//权限名字
                System.out.println("permissionLabel=" + mPermissionLabel);
                String mPermissionDescription = mPermissionInfo.loadDescription(pm).toString();
                System.out.println("permissionDescription=" + mPermissionDescription);

                System.out.println("===========================================");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads four string resources by name; an empty or missing one fails with its own code and
     * returns before any GlobalSettings value or third-party SDK is set up.
     */
    protected void initial(final Activity activity, String appKey, String appId) {
        // Handler's no-argument constructor binds it to the Looper of the calling thread, so init
        // has to run on a thread with a Looper, normally the main thread, and the init callbacks
        // arrive on that thread.
        mInitHandler = new InitHandler(this);
        String packageName = mActivity.getPackageName();
        // getIdentifier looks each key up by name in the host app's package at runtime and returns
        // 0 when it is absent, so the host app must define these string resources itself.
        int fbAppId = mActivity.getResources().getIdentifier("facebook_app_id", "string", packageName);
        String facebookId = ResourceUtils.getString(mActivity, fbAppId);

        int afId = mActivity.getResources().getIdentifier("appsflyer_key", "string", packageName);
        String appsflyerId = ResourceUtils.getString(mActivity, afId);

        int ggId = mActivity.getResources().getIdentifier("google_client_id", "string", packageName);
        String googleClientId = ResourceUtils.getString(mActivity, ggId);

        int gpPublicId = mActivity.getResources().getIdentifier("google_pay_public_key", "string", packageName);
        String googlePayPublicKey = ResourceUtils.getString(mActivity, gpPublicId);


        // Set before the resource checks, so BASE_URL is updated even when one of them fails.
        Constants.BASE_URL = Constants.getHost(GlobalSettings.getInstance().getSdkType());
        if (facebookId.isEmpty()) {
            mInitCallback.onFailure(InitCallback.FACEBOOK_ID_ERROR, "Facebook id error");
            return;
        }

        if (appsflyerId.isEmpty()) {
            mInitCallback.onFailure(InitCallback.APPSFLYER_ID_ERROR, "Appsflyer id error");
            return;
        }

        if (googleClientId.isEmpty()) {
            mInitCallback.onFailure(InitCallback.GOOGLE_CLIENT_ID_ERROR, "GoogleClient id error");
            return;
        }

        if (googlePayPublicKey.isEmpty()) {
            mInitCallback.onFailure(InitCallback.GOOGLE_PAY_PUBLIC_KEY_ERROR, "GooglePayPublicKey id error");
            return;
        }

        DeviceUtil.adapterScreen(activity);
        // These values must be stored before the calls below, because appsFlyerLibInit and
        // facebookAnalyticsInit read the AppsFlyer key and the Facebook id back from
        // GlobalSettings.
        GlobalSettings.getInstance().setGoogleClientId(googleClientId);
        GlobalSettings.getInstance().setGooglePayPublicKey(googlePayPublicKey);
        GlobalSettings.getInstance().setAppsflyerId(appsflyerId);
        GlobalSettings.getInstance().setFacebookId(facebookId);
        GlobalSettings.getInstance().setPackageName(packageName);
        GlobalSettings.getInstance().setSdkVersion(ResourceUtils.getString(mActivity, "com_veldatix_sdk_version"));
        GlobalSettings.getInstance().setAppId(appId);
        GlobalSettings.getInstance().setAppKey(appKey);
        GlobalSettings.getInstance().setAndroidId(CommonFunctionUtils.getAndroidID(mActivity));


        YGLog.e("proguard " + "initDeviceInfo");
        // Returns at once; device and server info are fetched on a separate thread, and the result
        // arrives later through mInitHandler.
        initDeviceInfo(activity);

        YGLog.e("proguard " + "appsFlyerLibInit");
        appsFlyerLibInit(activity);

        YGLog.e("proguard " + "YGAccountManager");
        YGAccountManager.getInstance().init(activity);

        YGLog.e("proguard " + "CustomerServiceManager");
        CustomerServiceManager.getInstance().init();

        YGLog.e("proguard " + "InitManager");
        InitManager.getInstance().init();

        YGLog.e("proguard " + "PaymentManager");
        PaymentManager.getInstance().init(activity);

        YGLog.e("proguard " + "facebookAnalyticsInit");
        facebookAnalyticsInit();
        firebaseAnalyticsInit();

        Locale locale = LocaleUtils.getDefaultConfigLocale(mActivity);
        // Requests basic settings for the configured locale's language; on success the values are
        // copied into GlobalSettings, on failure nothing changes, and neither outcome affects the
        // init callback.
        InitManager.getInstance().getBasicSetting(locale.getLanguage(), new OperateCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> resultObj) {
                // Each value is cast straight to its expected type: String, Boolean, and a HashMap
                // of String to String.
                String gameOfficialSite = (String) resultObj.get("gameOfficialSite");
                String lang = (String) resultObj.get("lang");
                String facebookFansPage = (String) resultObj.get("facebookFansPage");
                boolean openThirdPartyPay = (Boolean) resultObj.get("openThirdPartyPay");
                HashMap<String,String> admobIdMapping = (HashMap<String, String>) resultObj.get("adMobIdMapping");
                GlobalSettings.getInstance().setAdMobIdMapping(admobIdMapping);
                GlobalSettings.getInstance().setGameOfficialSite(gameOfficialSite);
                GlobalSettings.getInstance().setFacebookFansPage(facebookFansPage);
                GlobalSettings.getInstance().setOpenThirdPartyPay(openThirdPartyPay);

            }

            @Override
            public void onFailure(String msg) {

            }
        });

    }

    /**
     * Runs on a new thread and posts one message to mInitHandler per run, either INIT_SUCCESS or
     * INIT_FAILURE.
     */
    private void initDeviceInfo(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
                try {
                    //获取当前设备的广告ID和是否限制使用广告ID
                    if (CommonFunctionUtils.isAppInstalled(activity, "com.android.vending")){
                        // Used only when the Play Store package com.android.vending is installed;
                        // a previously saved id is reused as both advertisingId and UUID, and in
                        // that case optOutEnabled is left untouched.
                        String gaId = CommonFunctionUtils.getStringKeyForValue(activity, "advertisingId");
                        if (!TextUtils.isEmpty(gaId)) {
                            GlobalSettings.getInstance().getBaseInfo().advertisingId = gaId;
                            GlobalSettings.getInstance().getBaseInfo().UUID = gaId;
                        } else {
                            // With no cached id, asks AdvertisingIdClient for the id and the
                            // limit-tracking flag, lowercases a non-empty id into both
                            // advertisingId and UUID, then saves it under "advertisingId" so later
                            // runs take the branch above.
                            AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                            baseInfo.advertisingId = adInfo.getId();
                            baseInfo.UUID = adInfo.getId();
                            if (!TextUtils.isEmpty(baseInfo.advertisingId)) {
                                baseInfo.advertisingId = baseInfo.advertisingId.toLowerCase();
                                baseInfo.UUID =  baseInfo.advertisingId.toLowerCase();
                            }
                            //是否限制广告追踪
                            baseInfo.optOutEnabled = adInfo.isLimitAdTrackingEnabled();
                            //保存当前获取的广告ID
                            CommonFunctionUtils.setSharePreferences(activity, "advertisingId", baseInfo.advertisingId);
                        }
                    }
                    // A null or empty saved list leaves baseInfo.login as it was.
                    baseInfo.loginList = CommonFunctionUtils.getLoginListFromSharePreferences(activity);
                    //取loginList最后一个登录信息，并将其赋值给login
                    if (baseInfo.loginList != null && baseInfo.loginList.size() > 0) {
                        LoginInfo loginInfo = baseInfo.loginList.get(baseInfo.loginList.size() - 1);
                        baseInfo.login.setP(loginInfo.getP());
                        baseInfo.login.setU(loginInfo.getU());
                        baseInfo.login.setTip(loginInfo.isTip());
                    }
                    Message msg = Message.obtain();

                    // Game info is optional: a null result is kept out of baseInfo but does not
                    // fail init. Only sdkInfo decides the outcome, so gameInfo null with sdkInfo
                    // non-null still sends INIT_SUCCESS.
                    JSONObject gameInfo = LoginService.getInstance().getGameInfo(activity);

                    if (gameInfo != null) {
                        GlobalSettings.getInstance().getBaseInfo().gameInfo = gameInfo;
                    }
                    JSONObject sdkInfo = LoginService.getInstance().getSdkInfo(activity);
                    if (sdkInfo != null) {
                        GlobalSettings.getInstance().getBaseInfo().sdkInfo = sdkInfo;
                        mInitHandler.sendEmptyMessage(InitHandler.INIT_SUCCESS);
                    } else {
                        msg.what = InitHandler.INIT_FAILURE;
                        msg.obj = "request sdk info error";
                        mInitHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception in the steps above, including the advertising-id lookup,
                    // becomes INIT_FAILURE with the exception's toString as its message, which
                    // onInitFailure passes on as INIT_INFO_REPORT_ERROR.
                    e.printStackTrace();
                    Message msg1 = Message.obtain();
                    msg1.what = InitHandler.INIT_FAILURE;
                    msg1.obj = e.toString();
                    mInitHandler.sendMessage(msg1);
                }
            }
        }).start();
    }




    /**
     * Hands the Android id to AppsFlyer, turns debug logging off and registers a listener that
     * only logs conversion and attribution data. It then starts tracking with the key stored in
     * GlobalSettings.
     */
    private void appsFlyerLibInit(final Activity activity) {
        //获取Androidid
        AppsFlyerLib.getInstance().setAndroidIdData(CommonFunctionUtils.getAndroidID(activity));
        AppsFlyerLib.getInstance().setDebugLog(false);
        AppsFlyerLib.getInstance().init(GlobalSettings.getInstance().getAppsflyerId(), new AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    YGLog.d("onInstallConversionDataLoaded: " + attrName + "=" + conversionData.get(attrName));
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                YGLog.d("onInstallConversionFailure:" + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    YGLog.d("onAppOpenAttribution: " + attrName + "=" + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                YGLog.d("onAttributionFailure:" + errorMessage);
            }


        });

        //启动SDK
        AppsFlyerLib.getInstance().startTracking(activity.getApplication(), GlobalSettings.getInstance().getAppsflyerId());
        /*
         * Lets the SDK obtain deep link attribution data, delivered through
         * AppsFlyerConversionListener#onAppOpenAttribution.
         * */
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
        /*
         * 如果需要通过appsflyer推送通知，请调用此方法
         * */
        AppsFlyerLib.getInstance().sendPushNotificationData(activity);
    }


    /**
     * Initializes the Facebook SDK with the application context and creates the logger used by the
     * report methods, tied to the Facebook id from GlobalSettings.
     */
    private void facebookAnalyticsInit() {
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        AppEventsLogger.activateApp(mActivity.getApplicationContext());
        mFacebookLogger = AppEventsLogger.newLogger(mActivity, GlobalSettings.getInstance().getFacebookId());

    }
    /**
     * 初始化Firebase
     * */
    private void firebaseAnalyticsInit(){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
    }
    /**
     * 上报数据到Firebase
     * */
    public void reportFirebaseData(String eventId, String eventName, String extraKey, String extraValue){
        // Always sends eventName as the item-name parameter; the extra pair is added only when
        // extraKey is non-empty. For example, ("login", "登入", "method", "google") logs event login
        // with item_name 登入 and method google. Needs mFirebaseAnalytics, which is set in initial.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,eventName);
        if (!TextUtils.isEmpty(extraKey)){
        bundle.putString(extraKey,extraValue);}
        mFirebaseAnalytics.logEvent(eventId, bundle);
    }

    /**
     * Sends the purchase to AppsFlyer as af_purchase and to Facebook as a purchase. The price
     * string is parsed as a double and the currency must be an ISO 4217 code: price "4.99" with
     * "USD" logs 4.99 USD. A non-numeric price throws NumberFormatException and an unknown code
     * throws IllegalArgumentException, after the AppsFlyer event has already been sent.
     */
    protected void reportPaymentInfo(PayResult payResult) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", payResult.getPrice());
        eventValue.put("af_content_type", payResult.getPayType());
        eventValue.put("af_content_id", payResult.getOrderId());
        eventValue.put("af_currency", payResult.getCurrencyType());
        AppsFlyerLib.getInstance().trackEvent(mActivity, "af_purchase", eventValue);

        mFacebookLogger.logPurchase(BigDecimal.valueOf(Double.parseDouble(payResult.getPrice())),
                Currency.getInstance(payResult.getCurrencyType()));

    }

    /**
     * Needs baseInfo.signInResult to be set, since the AppsFlyer customer user id comes from its
     * uid. Logs Facebook "Login", then AppsFlyer af_login with the channel and a fixed content
     * type, then the Firebase login event with signInType as the method.
     */
    protected void reportSignInInfo(String signInType) {
        mFacebookLogger.logEvent("Login");
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        Map<String, Object> eventValue;
        eventValue = new HashMap<String, Object>();
        eventValue.put("af_channel", GlobalSettings.getInstance().getChannel());
        eventValue.put("af_content_type", "category_a");
        AppsFlyerLib.getInstance().trackEvent(mActivity, "af_login", eventValue);
        AppsFlyerLib.getInstance().setCustomerUserId(baseInfo.signInResult.getUid());
        reportFirebaseData("login","登入","method",signInType);
    }

    protected void reportSignOutInfo() {
        mFacebookLogger.logEvent("Logout");
    }

    /**
     * Returns false while GlobalSettings holds no BaseInfo; otherwise reflects hasInitialized,
     * which turns true only in onInitSuccess.
     */
    public boolean hasInit() {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        if (baseInfo == null) {
            return false;
        } else {
            return hasInitialized;
        }
    }

    /**
     * Signed in means a stored signInResult; assumes GlobalSettings already holds a BaseInfo.
     */
    public boolean hasSignIn() {
        return GlobalSettings.getInstance().getBaseInfo().signInResult != null;
    }

    @Keep
    class TestThread extends Thread {

        @Override
        public void run() {

        }

    }

    /**
     * Runs on the handler's thread. The "FIRST" flag lives in a private preferences file named
     * after the package and defaults to true, so the first successful init on a device calls
     * LoginService.notifyInitSDK and then stores false, and later runs skip that call.
     */
    private void onInitSuccess() {
        hasInitialized = true;
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        SharedPreferences setting = mActivity.getSharedPreferences(mActivity.getPackageName(), Context.MODE_PRIVATE);
        baseInfo.isFirst = setting.getBoolean("FIRST", true);
        if (baseInfo.isFirst) {
            LoginService.getInstance().notifyInitSDK();
            setting.edit().putBoolean("FIRST", false).apply();
        }
        if (mInitCallback != null) {
            mInitCallback.onSuccess();
        }
        // Read after onSuccess returns, so code inside the callback still sees the previous
        // isBindEmail value.
        baseInfo.isBindEmail = CommonFunctionUtils.getStringKeyForBoolValue(mActivity, "isBindEmail");


    }

    /**
     * Every background failure is reported with the single code INIT_INFO_REPORT_ERROR, and the
     * message carries the detail.
     */
    private void onInitFailure(String error) {
        if (mInitCallback != null) {
            mInitCallback.onFailure(InitCallback.INIT_INFO_REPORT_ERROR, error);
        }

    }



    /**
     * Holds the SDK object weakly so a pending message does not keep it alive; if the object has
     * been collected or has no init callback, the message is dropped.
     */
    static class InitHandler extends Handler {
        static final int INIT_SUCCESS = 1;
        static final int INIT_FAILURE = 2;
        WeakReference<VeldaTixSDKBase> mVeldaTixSDKBase;

        public InitHandler(VeldaTixSDKBase veldaTixSDKBase) {
            mVeldaTixSDKBase = new WeakReference<>(veldaTixSDKBase);
        }

        @Override
        public void handleMessage(Message msg) {
            VeldaTixSDKBase veldaTix = mVeldaTixSDKBase.get();
            if (veldaTix == null || veldaTix.mInitCallback == null) {
                return;
            }
            switch (msg.what) {
                case INIT_SUCCESS:
                    veldaTix.onInitSuccess();
                    break;
                case INIT_FAILURE:
                    String error = (String) msg.obj;
                    veldaTix.onInitFailure(error);
                    break;

            }
        }
    }

    /**
     * The host activity must forward its results here: the Google Pay request code goes to
     * PaymentManager, account request codes go to YGAccountManager, and any other code is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_CODE_GOOGLE_PAY) {
            PaymentManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (YGAccountManager.isAccountSignRequestCode(requestCode)) {
            YGAccountManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }


}
