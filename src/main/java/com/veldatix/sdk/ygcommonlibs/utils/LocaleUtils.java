/*
 * Chooses the app's display locale from the system's current language and applies it to a
 * context's resources. getLocale reads the system locale and getLanguage and getCountry split it.
 * setDefaultLanguage and getDefaultLanguage keep the system language only when it is zh, ja, ko or
 * ar. Any other language falls back to the locale named by the veldatix_default_language string
 * resource, through getDefaultConfigLocale.
 */
package com.veldatix.sdk.ygcommonlibs.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Function:   获取语言国家代码的工具类, 设置默认语言
 * */

public class LocaleUtils {

    /**
     * Maps the veldatix_default_language string resource to a Locale. A missing resource reads as
     * an empty string, so it takes the last branch.
     */
    public static Locale getDefaultConfigLocale(Context context){
        String defaultLanguage = ResourceUtils.getString(context,"veldatix_default_language");
        if (TextUtils.equals(defaultLanguage,"zh-Hans")){
            return  Locale.SIMPLIFIED_CHINESE;
        }else if (TextUtils.equals(defaultLanguage,"ja")){
            return Locale.JAPAN;
        }else if (TextUtils.equals(defaultLanguage,"ko")){
            return  Locale.KOREAN;
        }else if (TextUtils.equals(defaultLanguage,"ar")){
            return new Locale("ar");
        }else{
            return  Locale.TRADITIONAL_CHINESE;
        }
    }
    @Keep
    public static Context setDefaultLanguage(Context context) {
        // Only the language part is checked, so a system locale of zh-TW becomes plain zh with no
        // country, and en-US falls through to the configured default.
        String language = getLanguage();
        Locale locale;
        if (TextUtils.equals(language, "zh") || TextUtils.equals(language, "ja")
                || TextUtils.equals(language,"ko") || TextUtils.equals(language,"ar")){
            locale = new Locale(language);
        }else{
            locale = getDefaultConfigLocale(context);
        }
        Resources resources = context.getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        // The configuration object is changed in place and then pushed back with
        // updateConfiguration; the same context is returned, so callers see the new locale through
        // its existing resources.
        config.setLocale(locale);
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        resources.updateConfiguration(config, dm);
        return context;
    }

    /**
     * Makes the same choice as setDefaultLanguage but only returns the locale, leaving resources
     * untouched.
     */
    @Keep
    public static Locale getDefaultLanguage(Context context) {
        String language = getLanguage();
        Locale locale;
        if (TextUtils.equals(language, "zh") || TextUtils.equals(language, "ja")
            || TextUtils.equals(language,"ko") || TextUtils.equals(language,"ar")){
            locale = new Locale(language);
        }else{
            locale = getDefaultConfigLocale(context);
        }
        return locale;
    }

    /**
     * 获取locale
     * @return
     */
    public static Locale getLocale() {
        // From Android N the first entry of the user's ordered locale list is used; older versions
        // fall back to the JVM default locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return LocaleList.getDefault().get(0);
        return Locale.getDefault();
    }

    /**
     * 获取语言
     * @return
     */
    public static String getLanguage() {
        //获取当前系统语言
        return getLocale().getLanguage();
    }

    /**
     * 获取国家代码
     * @return
     */
    public static String getCountry() {
        return getLocale().getCountry();
    }

    /**
     * 获取 语言-国家 的格式
     * @return
     */
    public static String getLanguageCountry() {
        String language = LocaleUtils.getLanguage();
        String country = LocaleUtils.getCountry();
        // For example language en and country US give en-US; a locale without a country gives en-
        // with a trailing dash.
        return language + "-" + country;
    }

}
