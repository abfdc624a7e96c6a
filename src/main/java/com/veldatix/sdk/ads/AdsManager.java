/*
 * Loads, caches and shows AdMob rewarded ads for one process-wide instance, keyed by caller item
 * ids that GlobalSettings maps to ad unit ids. init must run first: it stores the user data and
 * builds the custom data JSON that every ad's server-side verification carries. It then loads one
 * ad per mapped id. showRewardedAd plays a loaded ad, or triggers a load and reports completion at
 * once. When a shown ad closes, the shared callback reloads that same id and reports completion to
 * the callback registered with YGInterfaceManager.
 */
package com.veldatix.sdk.ads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.common.UserExtraData;
import com.veldatix.sdk.ygbusinesslibs.interfaces.YGInterfaceManager;
import com.veldatix.sdk.ygbusinesslibs.interfaces.YGRewardedAdCallback;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager {
    /**
     * The holder class is only initialised on the first getInstance call, so the singleton is
     * created lazily and exactly once under JVM class-init rules.
     */
    private static class SingleHolder {
        static AdsManager instance = new AdsManager();
    }

    public void setTestDeviceId(String deviceId) {
        testDeviceSet.add(deviceId);
    }

    public void addTestDeviceId(String deviceId) {
        testDeviceSet.add(deviceId);
    }

    public static AdsManager getInstance() {
        return SingleHolder.instance;
    }

    //test device id
    private Set<String> testDeviceSet = new HashSet<>();


    //admob account
    private HashMap<String, String> mAdIdsMapping = new HashMap<>();

    private UserExtraData mUserExtraData;

    private String currentYgCpId;
    private Context mContext;

    private RewardedAdLoadCallback mRewardAdLoadCallback = new RewardedAdLoadCallback() {

        @Override
        public void onRewardedAdLoaded() {
            YGLog.e("Ad successfully loaded.");
        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            // Only these four codes are logged. Any other code is silently ignored, and the failed
            // ad stays in the map as not loaded.
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    YGLog.e("内部出现问题；" +
                            "例如，收到广告服务器的无效响应。");
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    YGLog.e("广告请求无效；" +
                            "例如，广告单元 ID 不正确");
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    YGLog.e("由于网络连接问题，广告请求失败");
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    YGLog.e("广告请求成功，但由于缺少广告资源，未返回广告");
                    break;
            }
        }
    };
    private JSONObject mCustomDataJSON = new JSONObject();


    private RewardedAdCallback mRewardedAdCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            // Ad opened.
        }

        @Override
        public void onRewardedAdClosed() {
            // Closing triggers the reload and the completion callback, whether or not a reward was
            // earned.
            YGLog.e("onRewardedAdClosed");
            reloadRewardedAd();
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem reward) {
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            YGLog.e("onRewardedAdFailedToShow errorCode = " + errorCode);// Ad failed to display.
        }
    };

    private HashMap<String, RewardedAd> mRewardedAdMap = new HashMap<>();

    private AdsManager() {
    }

    /**
     * Relies on currentYgCpId and mContext set by the last showRewardedAd, so it reloads only
     * the ad shown most recently.
     */
    private void reloadRewardedAd() {
        mRewardedAdMap.remove(currentYgCpId);
        loadRewardedAd(mContext, currentYgCpId);
        if(YGInterfaceManager.getInstance().getRewardedAdCallback()!=null){
            YGInterfaceManager.getInstance().getRewardedAdCallback().onCompleted();
        }
    }

    /**
     * 初始化 RewardedAd 和 配置信息
     * 认证CustomData，Userld
     *
     * @param context       上下文
     * @param userExtraData 用户角色信息
     */
    public void init(final Context context, UserExtraData userExtraData) {
        // Missing context, user data, uid, server id or role id makes init a no-op. Previously
        // loaded ads and the mapping are then kept as they were.
        if (context == null || userExtraData == null) {
            return;
        }
        if (TextUtils.isEmpty(userExtraData.getUid()) ||
                TextUtils.isEmpty(userExtraData.getServerID()) ||
                TextUtils.isEmpty(userExtraData.getRoleID())) {
            return;
        }

        if (GlobalSettings.getInstance().getAdMobIdMapping() != null) {
            mAdIdsMapping = GlobalSettings.getInstance().getAdMobIdMapping();
        }

        mUserExtraData = userExtraData;
        // Ads loaded for a previous user are dropped, because their verification data carries that
        // user's uid and role.
        mRewardedAdMap.clear();

        JSONObject customDataObj = new JSONObject();
        String appId = GlobalSettings.getInstance().getAppId();
        String uid = userExtraData.getUid();
        String roleId = userExtraData.getRoleID();
        String roleName = userExtraData.getRoleName();
        String roleLevel = userExtraData.getRoleLV();
        String serverId = userExtraData.getServerID();
        String serverName = userExtraData.getServerName();
        String channel = GlobalSettings.getInstance().getChannel();
        String sdkVersion = GlobalSettings.getInstance().getSdkVersion();
        String udid = GlobalSettings.getInstance().getBaseInfo().UUID;
        try {
            customDataObj.put("uid", uid);
            customDataObj.put("appid", appId);
            customDataObj.put("channel", channel);
            customDataObj.put("serverId", serverId);
            customDataObj.put("serverName", serverName);
            customDataObj.put("roleId", roleId);
            customDataObj.put("roleName", roleName);
            customDataObj.put("roleLevel", roleLevel);
            customDataObj.put("notifyURL", "");
            customDataObj.put("sdkVersion", sdkVersion);
            customDataObj.put("udid", udid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCustomDataJSON = customDataObj;


        // One load is started per mapped id, so each item has an ad ready before its first
        // showRewardedAd.
        for (String key : mAdIdsMapping.keySet()) {
            loadRewardedAd(context, key);
        }

    }

    public void loadRewardedAd(final Context context, String ygCpId) {

        if (mRewardedAdMap == null) {
            mRewardedAdMap = new HashMap<>();
        }
        //如果是相同广告项，先前的清除
        mRewardedAdMap.remove(ygCpId);
        if (!TextUtils.isEmpty(mAdIdsMapping.get(ygCpId))) {
            // The application context is used so the cached ad does not hold on to the activity
            // that requested it.
            RewardedAd rd = createAndLoadRewardedAd(context.getApplicationContext(), ygCpId);
            mRewardedAdMap.put(ygCpId, rd);
        }
    }

    /**
     * 播放 RewardedAd
     */
    public void showRewardedAd(Activity activity, String ygCpId, YGRewardedAdCallback rewardedAdCallback) {
        // The callback is registered before the argument checks, so it replaces the previous one
        // even when this call returns early.
        YGInterfaceManager.getInstance().setRewardedAdCallback(rewardedAdCallback);
        if (activity == null || TextUtils.isEmpty(ygCpId))
            return;
        // If nothing is ready, a load starts, a toast tells the user, and completion is reported
        // immediately instead of waiting for the load.
        if (!isRewardedAdLoaded(ygCpId)) {
            loadRewardedAd(activity, ygCpId);
            Toast.makeText(activity.getApplicationContext(), "暫時沒有贊助視頻", Toast.LENGTH_SHORT).show();
            if (YGInterfaceManager.getInstance().getRewardedAdCallback() != null) {
                YGInterfaceManager.getInstance().getRewardedAdCallback().onCompleted();
            }
            return;
        }
        // These record which id and context reloadRewardedAd uses once this ad closes.
        currentYgCpId = ygCpId;
        mContext = activity.getApplicationContext();

        RewardedAd rewardedAd = mRewardedAdMap.get(ygCpId);
        if (rewardedAd != null) {
            rewardedAd.show(activity, mRewardedAdCallback);
        }
    }

    /**
     * 判断 RewardedAd 是否加载完成
     */
    public boolean isRewardedAdLoaded(String ygCpId) {
        // Returns false for an empty map, an id that was never loaded, or an ad whose load has not
        // finished or has failed.
        if (mRewardedAdMap == null || mRewardedAdMap.isEmpty())
            return false;
        RewardedAd ad = mRewardedAdMap.get(ygCpId);
        if (ad == null)
            return false;
        return ad.isLoaded();
    }

    /**
     * @param context  上下文对象
     * @param cpItemId 自定义对象id 用于区分对象
     * @return RewardedAd 对象
     * 创建一个 RewardedAd 并且加载 RewardedAd
     */
    private RewardedAd createAndLoadRewardedAd(Context context, String cpItemId) {
        String admobId = mAdIdsMapping.get(cpItemId);
        RewardedAd rewardedAd = new RewardedAd(context, admobId);
        // mUserExtraData is set by init, which is the only place mAdIdsMapping is filled here, so
        // this path expects init to have succeeded.
        String userId = mUserExtraData.getUid();
        String key = GlobalSettings.getInstance().getAppKey();
        JSONObject customData = new JSONObject();
        try {
            // The shared JSON is copied through a string round trip, so adding cpId and sign
            // changes only this ad's copy.
            customData = new JSONObject(mCustomDataJSON.toString());
            customData.put("cpId", cpItemId);
            // The signature covers the user fields plus cpId, and is computed before the sign key
            // is added.
            String sign = CommonFunctionUtils.generateSignature(key, customData);
            customData.put("sign", sign);
            YGLog.e("(customData" + customData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // AdMob passes the user id and this custom data string to the server-side reward
        // verification callback.
        ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                .setUserId(userId)
                .setCustomData(customData.toString())
                .build();
        rewardedAd.setServerSideVerificationOptions(options);

        AdRequest.Builder builder = new AdRequest.Builder();

        for (String deviceId : testDeviceSet) {
            builder.addTestDevice(deviceId);
        }

        // Loading is asynchronous. The ad is returned and cached at once, and isLoaded turns true
        // only after mRewardAdLoadCallback reports success.
        rewardedAd.loadAd(builder.build(), mRewardAdLoadCallback);
        return rewardedAd;
    }


}
