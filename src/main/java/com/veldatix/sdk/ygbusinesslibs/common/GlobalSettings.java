/*
 * Keeps one process-wide set of SDK settings. init fills the server address and channel from the
 * game's string resources, the language from the default locale and the first-pay flag from shared
 * preferences. Other SDK code pushes the remaining values in through setters and reads them back
 * through getters. Constants.getHost and InitInfo read the server address and channel from here,
 * so init must run before them or they see null.
 */
package com.veldatix.sdk.ygbusinesslibs.common;

import android.content.Context;

import com.veldatix.sdk.ygbusinesslibs.payment.entity.YGPermission;
import com.veldatix.sdk.ygcommonlibs.utils.LocaleUtils;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The SDK's settings: the game's keys, the device ids and the basic settings from the server.
 */
public class GlobalSettings {

    /**
     * Created when the class loads, so getInstance always returns this one object and never null.
     */
    private static final GlobalSettings instance = new GlobalSettings();

    /**
     * Final, so getBaseInfo always hands out the same object for the life of the process.
     */
    private final BaseInfo baseInfo = new BaseInfo();
    private Constants.SDK_TYPE sdkType;
    private String serverUrl;
    private String channel;
    private String language;
    /**
     * True until init reads the stored flag; setFirstPay changes only this field, not the stored
     * preference.
     */
    private boolean firstPay = true;
    private List<YGPermission> permissionList;
    private String googleClientId;
    private String googlePayPublicKey;
    private String appsflyerId;
    private String facebookId;
    private String packageName;
    private String sdkVersion;
    private String appId;
    private String appKey;
    private String androidId;
    private HashMap<String, String> adMobIdMapping;
    private String gameOfficialSite;
    private String facebookFansPage;
    private boolean openThirdPartyPay;

    private GlobalSettings() {
    }

    public static GlobalSettings getInstance() {
        return instance;
    }

    /**
     * Reads the game's settings (server address, channel), the language and whether the first
     * payment is still to come. A null context changes nothing.
     */
    public void init(Context context) {
        // With no context the fields keep their earlier values, which are null (and firstPay true)
        // if init never ran.
        if (context == null) {
            return;
        }
        serverUrl = ResourceUtils.getString(context, "veldatix_server_url");
        channel = ResourceUtils.getString(context, "veldatix_channel");
        // Keeps only the language code of the default locale, such as "en", without the country.
        language = LocaleUtils.getDefaultLanguage(context).getLanguage();
        // Read from the SDK's private preferences file; a missing "first_pay" key yields true, so
        // a fresh install counts as not yet paid.
        firstPay = context.getSharedPreferences(CommonFunctionUtils.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean("first_pay", true);
    }

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    /**
     * Null until init has run with a context.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    public void setSdkType(Constants.SDK_TYPE sdkType) {
        this.sdkType = sdkType;
    }

    public Constants.SDK_TYPE getSdkType() {
        return sdkType;
    }

    public void setPermissionList(List<YGPermission> permissionList) {
        this.permissionList = permissionList;
    }

    public boolean isFirstPay() {
        return firstPay;
    }

    public void setFirstPay(boolean firstPay) {
        this.firstPay = firstPay;
    }

    public String getLanguage() {
        return language;
    }

    public String getChannel() {
        return channel;
    }

    public void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }

    public void setGooglePayPublicKey(String googlePayPublicKey) {
        this.googlePayPublicKey = googlePayPublicKey;
    }

    public String getGooglePayPublicKey() {
        return googlePayPublicKey;
    }

    public void setAppsflyerId(String appsflyerId) {
        this.appsflyerId = appsflyerId;
    }

    public String getAppsflyerId() {
        return appsflyerId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getAndroidId() {
        return androidId;
    }

    /**
     * Keeps the caller's map itself, so later changes by the caller show here, and
     * getAdMobIdMapping hands out that same map.
     */
    public void setAdMobIdMapping(HashMap<String, String> adMobIdMapping) {
        this.adMobIdMapping = adMobIdMapping;
    }

    public HashMap<String, String> getAdMobIdMapping() {
        return adMobIdMapping;
    }

    public void setGameOfficialSite(String gameOfficialSite) {
        this.gameOfficialSite = gameOfficialSite;
    }

    public String getGameOfficialSite() {
        return gameOfficialSite;
    }

    public void setFacebookFansPage(String facebookFansPage) {
        this.facebookFansPage = facebookFansPage;
    }

    public void setOpenThirdPartyPay(boolean openThirdPartyPay) {
        this.openThirdPartyPay = openThirdPartyPay;
    }
}
