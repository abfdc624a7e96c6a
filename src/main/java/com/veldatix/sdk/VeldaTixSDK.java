/*
 * Serves as the one public entry point a game calls to set up the SDK, sign in, report role data,
 * pay, sign out and use rewarded ads, handing the real work to account, payment, ads and screen
 * helpers. Init must run first: sign-in, role submission and payment each answer with a failure
 * until hasInit() is true, and payment and most role submissions also need a signed-in user.
 * Callbacks given to sign-in and sign-out are stored in YGInterfaceManager, so the private success
 * and failure handlers, and the floating menu's sign-out action, reach whichever caller registered
 * last. Shared session state lives in GlobalSettings' base info, where sign-in and sign-out write
 * signInResult, while this singleton keeps only the sign-in gate flag and the payment throttle
 * time.
 */
package com.veldatix.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.veldatix.sdk.ads.AdsManager;
import com.veldatix.sdk.floatmenu.FloatingMenuManager;
import com.veldatix.sdk.ui.NewIssuesFragment;
import com.veldatix.sdk.ui.NewReplyFragment;
import com.veldatix.sdk.ui.PaymentTreatyFragment;
import com.veldatix.sdk.ui.PermissionFragment;
import com.veldatix.sdk.ui.ProfileFragment;
import com.veldatix.sdk.ui.SignInMainFragment;
import com.veldatix.sdk.ygbusinesslibs.VeldaTixSDKBase;
import com.veldatix.sdk.ygbusinesslibs.account.EmailAccount;
import com.veldatix.sdk.ygbusinesslibs.account.FacebookAccount;
import com.veldatix.sdk.ygbusinesslibs.account.GoogleAccount;
import com.veldatix.sdk.ygbusinesslibs.account.LoginService;
import com.veldatix.sdk.ygbusinesslibs.account.TwitterAccount;
import com.veldatix.sdk.ygbusinesslibs.common.BaseInfo;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.common.UserExtraData;
import com.veldatix.sdk.ygbusinesslibs.interfaces.FragmentCloseCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.InitCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.PaymentCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignOutCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SubmitCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.YGInterfaceManager;
import com.veldatix.sdk.ygbusinesslibs.interfaces.YGRewardedAdCallback;
import com.veldatix.sdk.ygbusinesslibs.payment.PaymentManager;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.OrderInfo;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayParam;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayResult;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.RoleInfo;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.YGPermission;
import com.veldatix.sdk.ygbusinesslibs.permission.PermissionUtils;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * mActivity, mInitCallback and hasInitialized are not declared here, so they are inherited from
 * VeldaTixSDKBase along with hasInit() and hasSignIn().
 */
public class VeldaTixSDK extends VeldaTixSDKBase {
    /**
     * Lets only one sign-in screen open at a time: signIn and autoSignIn clear it when they open
     * the screen, and onSignInSuccess or onSignInFailure set it again. Until one of those handlers
     * runs, further sign-in calls do nothing.
     */
    private boolean canInvokeSignInMain = true;
    /**
     * Wall-clock milliseconds of the last payment accepted by doPay's throttle; it starts at 0, so
     * the first payment passes.
     */
    private long lastPayTime;
    /**
     * Holder idiom: the JVM builds the instance once, the first time getInstance touches this
     * nested class, with no explicit locking.
     */
    private static class SingletonHolder {
        static VeldaTixSDK instance = new VeldaTixSDK();
    }

    private VeldaTixSDK() {

    }

    @Keep
    public static VeldaTixSDK getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The lifecycle hooks are empty overrides; the host may call them, but this class does nothing
     * in them.
     */
    @Override
    @Keep
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    @Keep
    public void onStart(Activity activity) {
    }

    @Override
    @Keep
    public void onResume(Activity activity) {
    }

    @Override
    @Keep
    public void onPause(Activity activity) {
    }

    @Override
    @Keep
    public void onStop(Activity activity) {
    }

    @Override
    @Keep
    public void onDestroy(Activity activity){
    }

    @Override
    @Keep
    public void init(Activity context, String appkey, String appId, @NonNull InitCallback callback) {
        // These settings calls, and the storing of the activity and callback, run on every call,
        // before the hasInitialized check.
        GlobalSettings.getInstance().init(context);
        GlobalSettings.getInstance().setSdkType(Constants.SDK_TYPE.UNION_V3);
        mInitCallback = callback;
        mActivity = context;
        // Once initialized, a repeat call returns without calling the callback.
        if(!hasInitialized) {
            // Checks run in order and the first failure is reported; null and empty strings both
            // count as missing, so an appkey of "" gives PARAMS_NULL with "appKey is null".
            if(mActivity == null) {
                callback.onFailure(InitCallback.CONTEXT_NULL, "context is null");
            } else if(appkey == null || appkey.isEmpty()) {
                mInitCallback.onFailure(InitCallback.PARAMS_NULL, "appKey is null");
            } else if (appId == null || appId.isEmpty()) {
                mInitCallback.onFailure(InitCallback.PARAMS_NULL, "appId is null");
            } else {
                // External-storage write is the only permission in the list, which is also stored
                // in global settings.
                List<YGPermission> permissionList = new ArrayList<YGPermission>();
                YGPermission permission = new YGPermission();
                permission.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permission.setDescription(ResourceUtils.getString(context, "com_veldatix_sdk_text_permission_write_external_store"));
                permissionList.add(permission);
                GlobalSettings.getInstance().setPermissionList(permissionList);
                boolean isPermission = PermissionUtils.checkPermission(context, permissionList);
                // Initialization goes on through initial either way; when the permission is
                // missing it waits for the permission screen's callback, where a grant and a
                // refusal lead to the same call.
                if (!isPermission) {
                    PermissionFragment.open(context, null, PermissionFragment.TYPE.RUNTIME_PERMISSION, permissionList, new OperateCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // mActivity is read when the callback fires, so a later init call that
                            // replaced it changes which activity is used here.
                            initial(mActivity, appkey, appId);
                        }

                        @Override
                        public void onFailure(String msg) {
                            initial(mActivity, appkey, appId);
                        }
                    });
                } else {
                    initial(mActivity, appkey, appId);
                }
            }
        }

    }

    @Override
    @Keep
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first; the lines below only add routing for the
        // feedback screens.
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes carry a tag in bits 16 to 23, so masking with 0x00FF0000 selects the
        // target: a code whose masked value equals NewIssuesFragment.PREFIX_LOAD_IMAGE_REQ goes to
        // the fragment tagged NewIssuesFragment.TAG. mActivity must already be set by init, and a
        // result whose fragment is gone is dropped.
        if ((requestCode & 0x00FF0000) == NewIssuesFragment.PREFIX_LOAD_IMAGE_REQ) { //for new issues
            Fragment fragment = mActivity.getFragmentManager().findFragmentByTag(NewIssuesFragment.TAG);
            if(fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if((requestCode & 0x00FF0000) == NewReplyFragment.PREFIX_LOAD_IMAGE_REQ) { //for reply of new issues
            Fragment fragment = mActivity.getFragmentManager().findFragmentByTag(NewReplyFragment.TAG);
            if(fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    public void showProfile(Activity activity, RoleInfo roleInfo) {
        // Does nothing unless signed in and given a role; the role is written into the shared
        // sign-in result before the profile screen opens.
        if(hasSignIn() && roleInfo != null) {
            GlobalSettings.getInstance().getBaseInfo().signInResult.setRoleInfo(roleInfo);
            ProfileFragment.open(activity, null);
        }
    }


    @Override
    @Keep
    public void autoSignIn(final Activity activity, final SignInCallback callback) {
        // The callback is stored before any check, so the sign-in handlers notify the latest
        // caller even when this call opens nothing; if already signed in or a screen is open, this
        // call reports nothing.
        YGInterfaceManager.getInstance().setSignInCallback(callback);
        if(!hasInit()) {
            callback.onFailure(SignInCallback.SIGN_IN_FAILURE, ResourceUtils.getString(activity, "com_veldatix_sdk_tip_not_init"));
        } else if(!hasSignIn() && canInvokeSignInMain) {
            canInvokeSignInMain = false;
            // Differs from signIn only by the leading true argument to SignInMainFragment.open.
            SignInMainFragment.open(true, activity, null, new SignInCallback() {
                @Override
                public void onSuccess(SignInResult signInResult) {
                    onSignInSuccess(activity, signInResult);
                }

                @Override
                public void onFailure(int code, String msg) {
                    onSignInFailure(code, msg);
                }
            });
        }
    }
    @Override
    @Keep
    public void signIn(final Activity activity, final SignInCallback callback) {
        YGInterfaceManager.getInstance().setSignInCallback(callback);
        if(!hasInit()) {
            callback.onFailure(SignInCallback.SIGN_IN_FAILURE, ResourceUtils.getString(activity, "com_veldatix_sdk_tip_not_init"));
        } else if(!hasSignIn() && canInvokeSignInMain) {
            canInvokeSignInMain = false;
            SignInMainFragment.open(activity, null, new SignInCallback() {
                @Override
                public void onSuccess(SignInResult signInResult) {
                    onSignInSuccess(activity, signInResult);
                }

                @Override
                public void onFailure(int code, String msg) {
                    onSignInFailure(code, msg);
                }
            });
		}
    }

    private void onSignInSuccess(final Activity activity, final SignInResult signInResult) {
        // Maps the account type to a text label for reporting; any type outside these five is
        // reported as an empty string.
        String signInType = "";
        switch(signInResult.accountType) {
            case VISITOR:
                signInType = "visitor";
                break;
            case EMAIL:
                signInType = "email";
                break;
            case GOOGLE:
                signInType = "google";
                break;
            case FACEBOOK:
                signInType = "facebook";
                break;
            case TWITTER:
                signInType = "twitter";
                break;
        }
        reportSignInInfo(signInType);
        // The original signInResult, not the callback's result, is stored in base info, and only
        // when the bound-email lookup succeeds; a failed lookup leaves base info untouched here.
        EmailAccount.getInstance().getBindingEmail(activity, signInResult, new OperateCallback<SignInResult>() {
            @Override
            public void onSuccess(SignInResult result) {
                GlobalSettings.getInstance().getBaseInfo().signInResult = signInResult;
            }

            @Override
            public void onFailure(String msg) {

            }
        });
        // The gate reopens here, after a successful sign-in, so a later sign-in call can open the
        // screen again.
        canInvokeSignInMain = true;
        // The floating icon's action signs out with whatever sign-out callback is registered when
        // it is tapped, which may be null; the sign-out handlers check for null before calling it.
        FloatingMenuManager.getInstance().showFloatingIconView(activity, new Runnable() {
            @Override
            public void run() {
                signOut(activity, YGInterfaceManager.getInstance().getSignOutCallback());
            }
        });
        // Reads the callback from the manager rather than from the sign-in call, so the most
        // recently registered callback is notified.
        if(YGInterfaceManager.getInstance().getSignInCallback() != null) {
            YGInterfaceManager.getInstance().getSignInCallback().onSuccess(signInResult);
        }
    }

    private void onSignInFailure(int code, String msg) {
        // Reopening the gate on failure lets the game retry sign-in.
        canInvokeSignInMain = true;
        if(YGInterfaceManager.getInstance().getSignInCallback() != null) {
            YGInterfaceManager.getInstance().getSignInCallback().onFailure(code, msg);
        }
    }

    @Keep
    public void submitExtraData(Activity activity, RoleInfo roleInfo, final SubmitCallback callback) {
		// roleInfo is read before any check, so it must not be null. A type of "error" skips the
		// sign-in requirement, and then uid falls back to "" when no sign-in result is stored.
		String type = roleInfo.getType();
        if(!hasInit()) {
            callback.onFailure(SubmitCallback.SUBMIT_ERROR, ResourceUtils.getString(activity, "com_veldatix_sdk_tip_not_init"));
        } else if(!hasSignIn() && !type.equals("error")) {
            callback.onFailure(SubmitCallback.SUBMIT_ERROR, ResourceUtils.getString(activity, "com_veldatix_sdk_tip_not_login"));
        } else {
            SignInResult signInResult = GlobalSettings.getInstance().getBaseInfo().signInResult;
            // error reports may be submitted before sign-in
            String uid = signInResult != null ? signInResult.getUid() : "";
            String serverId = roleInfo.getServerId();
            String serverName = roleInfo.getServerName();
            String roleId = roleInfo.getRoleId();
            String roleName = roleInfo.getRoleName();
            String roleLevel = roleInfo.getRoleLevel();
            String payLevel = roleInfo.getPayLevel();
            String extension = roleInfo.getExtension();
            // The final constructor argument is always an empty string here.
            final UserExtraData userExtraData = new UserExtraData(uid, serverId, serverName, roleId, roleName, roleLevel, payLevel, extension, "");
            // Base info keeps the new extra data only after the server accepts it, and the
            // caller's success callback runs before that assignment.
            LoginService.getInstance().enterGame(userExtraData, new SubmitCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                    GlobalSettings.getInstance().getBaseInfo().extraData = userExtraData;
                }

                @Override
                public void onFailure(int code, String msg) {
                    callback.onFailure(code, msg);
                }
            });
            // For type "3" the ads manager is initialized with this role data right away, without
            // waiting for the enterGame result.
            if(TextUtils.equals(type, "3")) {
                AdsManager.getInstance().init(activity, userExtraData);
            }
        }
    }

    @Keep
    public void pay(final Activity activity, OrderInfo info, final PaymentCallback callback) {
        // Every local refusal uses failure code 4, and the messages are built from the activity
        // stored by init rather than the activity argument.
        if(!hasInit()) {
            callback.onFailure(4, ResourceUtils.getString(mActivity, "com_veldatix_sdk_tip_not_init"));
        } else if(!hasSignIn()) {
            callback.onFailure(4, ResourceUtils.getString(mActivity, "com_veldatix_sdk_tip_not_login"));
        } else {
            // On the first payment with the language set to "ja", the treaty screen must be closed
            // before paying. Closing it clears the first-pay flag both in memory and in shared
            // preferences under "first_pay", and then the payment goes ahead.
            if (GlobalSettings.getInstance().isFirstPay() && TextUtils.equals(GlobalSettings.getInstance().getLanguage(), "ja")) {
                PaymentTreatyFragment.open(mActivity, null, new FragmentCloseCallback() {
                    @Override
                    public void onClose() {
                        GlobalSettings.getInstance().setFirstPay(false);
                        CommonFunctionUtils.setSharePreferences(activity, "first_pay", false);
                        doPay(activity, info, callback);
                    }
                });
            } else {
                doPay(activity, info, callback);
            }
        }
    }

    private long startPayTime;
    private void doPay(final Activity activity, OrderInfo info, final PaymentCallback callback) {
        long currentTime = System.currentTimeMillis();
        // Throttle measured from the last accepted payment: with lastPayTime 10000 and now 13000
        // the gap is 3000 < 5000, so the call is refused and lastPayTime stays 10000; at 15000 it
        // passes. The time is recorded before the payment result is known, so a failed payment
        // also starts the 5-second window.
        if(currentTime - lastPayTime < 5 * 1000L) {
            callback.onFailure(4, ResourceUtils.getString(mActivity, "com_veldatix_sdk_tip_operate_often"));
        } else {
            lastPayTime = currentTime;
            // Each OrderInfo field is copied one-to-one into the payment parameters.
            PayParam payParams = new PayParam.Builder()
                    .setPrice(info.getPrice())
                    .setProductId(info.getProductId())
                    .setProductName(info.getProductName())
                    .setServerId(info.getServerId())
                    .setServerName(info.getServerName())
                    .setRoleId(info.getRoleId())
                    .setRoleName(info.getRoleName())
                    .setRoleLevel(info.getRoleLevel())
                    .setCurrencyType(info.getCurrencyType())
                    .setNotifyURL(info.getNotifyURL())
                    .setExtension(info.getExtension()).build();
            PaymentManager.getInstance().pay(activity, payParams, new PaymentCallback() {
                @Override
                public void onSuccess(PayResult payResult) {
                    // The payment is reported before the game's callback hears of it.
                    reportPaymentInfo(payResult);
                    callback.onSuccess(payResult);
                }

                @Override
                public void onFailure(int code, String msg) {
                    callback.onFailure(code, msg);
                }
            });
        }
    }

    @Override
    @Keep
    public void signOut(Activity activity, SignOutCallback callback) {
        // The callback is stored before the check so that onSignOutFailure can report the
        // not-signed-in case to it.
        YGInterfaceManager.getInstance().setSignOutCallback(callback);
        if(!hasSignIn()) {
            onSignOutFailure(SignOutCallback.NOT_SIGN_IN, ResourceUtils.getString(activity, "com_veldatix_sdk_tip_not_login"));
        } else {
            final SignInResult signInResult = GlobalSettings.getInstance().getBaseInfo().signInResult;
            // Visitor and email sessions are only cleared locally; Google, Facebook and Twitter
            // sessions first sign out through their provider, and local state is cleared only when
            // the provider succeeds. Any other account type leads to no action and no callback.
            if(signInResult.accountType == SignInResult.TYPE_ACCOUNT.VISITOR || signInResult.accountType == SignInResult.TYPE_ACCOUNT.EMAIL) {
                onSignOutSuccess();
            } else if(signInResult.accountType == SignInResult.TYPE_ACCOUNT.GOOGLE) {
                GoogleAccount.getInstance().signOut(activity, new SignOutCallback() {
                    @Override
                    public void onSuccess() {
                        onSignOutSuccess();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        onSignOutFailure(code, msg);
                    }
                });
            } else if(signInResult.accountType == SignInResult.TYPE_ACCOUNT.FACEBOOK) {
                FacebookAccount.getInstance().signOut(activity, new SignOutCallback() {
                    @Override
                    public void onSuccess() {
                        onSignOutSuccess();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        onSignOutFailure(code, msg);
                    }
                });
            } else if(signInResult.accountType == SignInResult.TYPE_ACCOUNT.TWITTER) {
                TwitterAccount.getInstance().signOut(activity, new SignOutCallback() {
                    @Override
                    public void onSuccess() {
                        onSignOutSuccess();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        onSignOutFailure(code, msg);
                    }
                });
            }
        }
    }

    private void onSignOutSuccess() {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        // Reporting runs before the sign-in result and binding flags are cleared.
        reportSignOutInfo();
        baseInfo.isGoogleSignIn = false;
        baseInfo.isFacebookSignIn = false;
        baseInfo.isBindGoogle = false;
        baseInfo.isBindFacebook = false;
        baseInfo.signInResult = null;
        // The floating icon is hidden along with the session, since its action is sign-out.
        FloatingMenuManager.getInstance().hideFloatingIconView();
        if(YGInterfaceManager.getInstance().getSignOutCallback() != null) {
            YGInterfaceManager.getInstance().getSignOutCallback().onSuccess();
        }
    }

    private void onSignOutFailure(int code, String msg) {
        if(YGInterfaceManager.getInstance().getSignOutCallback() != null) {
            YGInterfaceManager.getInstance().getSignOutCallback().onFailure(code, msg);
        }
    }

    private float   mAccelerometerThreshold	= 0;
    private Vibrator mVibrator;

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private boolean isShaking;

    private void openFacebookHomePage() {
        String pageId = "";
        String pageName = "";
        String url = "https://www.facebook.com/" + pageName;
        try {
            mActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + pageId));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
        }
    }

    private void openTwitterHomePage() {
        String pageName = "";
        String pageId = "";
        String url = "https://twitter.com/" + pageName;
        try {
            Intent itt = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id="+ pageId));
            mActivity.startActivity(itt);
        } catch (ActivityNotFoundException e){
            try {
                Intent itt = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mActivity.startActivity(itt);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Keep
    public void showRewardedAd(Activity activity, String adContainerId, YGRewardedAdCallback callback) {
        AdsManager.getInstance().showRewardedAd(activity, adContainerId, callback);
    }

    @Keep
    public boolean isRewardedAdLoaded(String adContainerId) {
        return AdsManager.getInstance().isRewardedAdLoaded(adContainerId);
    }

    @Keep
    public void loadRewardedAd(Context context, String adContainerId) {
        AdsManager.getInstance().loadRewardedAd(context, adContainerId);
    }

	int i=0;
}
