/*
 * Static helpers with no state of their own, in three groups: input checks with fixed regular
 * expressions, request signatures over a JSON body, and reads and writes of one private
 * SharedPreferences file. The email sign-in history is kept there as a JSON array under loginList,
 * oldest first, so the latest sign-in is the last element; update and delete rewrite the whole
 * array each time. Writes use apply, so they return before the file is written.
 */
package com.veldatix.sdk.ygbusinesslibs.common;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.veldatix.sdk.ygbusinesslibs.account.LoginInfo;
import com.veldatix.sdk.ygcommonlibs.utils.MD5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Checks, signatures and the SDK's preferences.
 */
public class CommonFunctionUtils {

    public static final String PREFERENCES_NAME = "veldatix_sdk";
    private static final String LOGIN_LIST = "loginList";
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");
    /**
     * 6 to 20 letters and digits.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    public static boolean checkEmail(String email) {
        // Null gives false instead of throwing.
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean checkPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean checkPlayServices(Context context) {
        // Any status other than SUCCESS, such as an update being required, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Puts the email last in the history (the latest sign-in) with its password, and saves it.
     */
    public static void update_loginList(Context context, List<LoginInfo> loginList, String email, String password) {
        // Removing first keeps each email at most once; for example, history [a, b] and a sign-in
        // with a gives [b, a].
        removeEmail(loginList, email);
        loginList.add(new LoginInfo(email, password));
        saveLoginList(context, loginList);
    }

    public static void delete_loginList(Context context, List<LoginInfo> loginList, String email) {
        removeEmail(loginList, email);
        saveLoginList(context, loginList);
    }

    private static void removeEmail(List<LoginInfo> loginList, String email) {
        for (Iterator<LoginInfo> it = loginList.iterator(); it.hasNext(); ) {
            // Removes every entry with this email, not only the first.
            if (it.next().getU().equals(email)) {
                it.remove();
            }
        }
    }

    private static void saveLoginList(Context context, List<LoginInfo> loginList) {
        JSONArray array = new JSONArray();
        try {
            for (LoginInfo info : loginList) {
                // Stored under the short keys u and p, with the password as given.
                array.put(new JSONObject().put("u", info.getU()).put("p", info.getP()).put("tip", info.isTip()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Replaces the whole stored array with the caller's list, so that list must hold the full
        // history.
        preferences(context).edit().putString(LOGIN_LIST, array.toString()).apply();
    }

    public static ArrayList<LoginInfo> getLoginListFromSharePreferences(Context context) throws JSONException {
        ArrayList<LoginInfo> loginList = new ArrayList<>();
        // A missing key reads as an empty array; a value that isn't a JSON array, or an entry
        // without u or p, throws JSONException to the caller, while a missing tip defaults to
        // true.
        JSONArray array = new JSONArray(preferences(context).getString(LOGIN_LIST, "[]"));
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            loginList.add(new LoginInfo(item.getString("u"), item.getString("p"), item.optBoolean("tip", true)));
        }
        return loginList;
    }

    /**
     * The sign of a request: MD5 of the service, the app id, the data as JSON text and the app key.
     */
    public static String getSignString(String service, String appId, String appKey, JSONObject data) throws JSONException {
        // The order of the parts matters: service "login", app id "1", data {"a":1} and key "k"
        // hash the text login1{"a":1}k.
        return MD5.getMD5String(service + appId + data.toString() + appKey);
    }

    /**
     * The sign of the old API: MD5 of the app id, the service, the data as JSON text and the app key.
     */
    public static String getSignStringWithOldVersion(String service, String appId, String appKey, JSONObject data) throws JSONException {
        // The same parts with app id and service swapped, so the two signs differ for the same
        // input.
        return MD5.getMD5String(appId + service + data.toString() + appKey);
    }

    /**
     * HMAC-SHA256 of the data as JSON text, in lower-case hex.
     */
    public static String generateSignature(String key, JSONObject data) throws JSONException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            // Key and message are both taken as UTF-8 bytes; the message is the data's JSON text.
            return MD5.toHex(mac.doFinal(data.toString().getBytes("UTF-8")));
        } catch (GeneralSecurityException | IOException e) {
            // UTF-8 is a required charset; a missing HmacSHA256 or a rejected key comes out as an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getStringKeyForValue(Context context, String key) {
        // A missing key reads as an empty text.
        return preferences(context).getString(key, "");
    }

    public static boolean getStringKeyForBoolValue(Context context, String key) {
        // A missing key reads as false.
        return preferences(context).getBoolean(key, false);
    }

    public static void setSharePreferences(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences preferences(Context context) {
        // Every helper opens the same file by name, so a value written by one part is seen by all.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The text of an asset, or an empty text when it can't be read.
     */
    public static String readAssetsTxt(Context context, String name) {
        // try-with-resources closes the stream on failure too; a missing asset and a read error
        // both return an empty text.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decoded only after all bytes are read, so a multi-byte character split across two
            // buffers stays whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static void setFullscreen(Dialog dialog) {
        Window window = dialog.getWindow();
        // Does nothing when the dialog has no window.
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
