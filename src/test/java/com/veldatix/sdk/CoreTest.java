/*
 * Exercises SDK core paths against the local server that SdkTestBase starts for each test. The
 * tests cover a signed settings request and its refusal once the app key is wrong, the retry limit
 * of a first-start report, the sign-in history kept in shared preferences, and resource and
 * default-locale lookups by name.
 */
package com.veldatix.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.veldatix.sdk.server.SdkServer;
import com.veldatix.sdk.ygbusinesslibs.account.LoginInfo;
import com.veldatix.sdk.ygbusinesslibs.account.LoginService;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.initial.InitManagerService;
import com.veldatix.sdk.ygcommonlibs.network.HttpResultData;
import com.veldatix.sdk.ygcommonlibs.utils.LocaleUtils;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Locale;

public class CoreTest extends SdkTestBase {

    @Test
    public void signedPostIsParsedAndAWrongKeyIsRefused() {
        // gameSettings sets the app id and key that the server expects, so the first request is
        // signed with the right key.
        GlobalSettings settings = gameSettings();
        HttpResultData result = InitManagerService.getInstance().getBasicSetting("ko");
        assertEquals(1, result.state.optInt("code"));
        assertEquals("ko", result.data.optString("lang"));

        // Changing only the key makes the server's signature check fail, which comes back as code
        // 0, the message "sign error" and no data object.
        settings.setAppKey("another-key");
        result = InitManagerService.getInstance().getBasicSetting("ko");
        assertEquals(0, result.state.optInt("code"));
        assertEquals("sign error", result.state.optString("msg"));
        assertEquals(null, result.data);
    }

    @Test
    public void aRefusedFirstStartReportIsSentThreeTimesAtMost() {
        gameSettings();
        // Every initsdk request fails, so the count below shows the report is tried exactly three
        // times and then given up.
        server.on("sdk.game.initsdk", request -> {
            throw new SdkServer.Failure("busy");
        });
        LoginService.getInstance().notifyInitSDK();
        assertEquals(3, server.requests("sdk.game.initsdk").size());
    }

    @Test
    public void loginHistoryKeepsTheLatestSignInLast() throws Exception {
        // The history starts empty because each test runs in a fresh Robolectric application with
        // its own shared preferences.
        ArrayList<LoginInfo> history = CommonFunctionUtils.getLoginListFromSharePreferences(activity);
        assertEquals(0, history.size());
        CommonFunctionUtils.update_loginList(activity, history, "a@example.com", "pw1");
        CommonFunctionUtils.update_loginList(activity, history, "b@example.com", "pw2");
        CommonFunctionUtils.update_loginList(activity, history, "a@example.com", "pw3");

        ArrayList<LoginInfo> saved = CommonFunctionUtils.getLoginListFromSharePreferences(activity);
        assertEquals(2, saved.size());
        assertEquals("b@example.com", saved.get(0).getU());
        assertEquals("a@example.com", saved.get(1).getU());
        assertEquals("pw3", saved.get(1).getP());

        // The list is read back from shared preferences after the delete, so the removal must have
        // been saved, not just made in memory.
        CommonFunctionUtils.delete_loginList(activity, saved, "b@example.com");
        saved = CommonFunctionUtils.getLoginListFromSharePreferences(activity);
        assertEquals(1, saved.size());
        assertEquals("a@example.com", saved.get(0).getU());
    }

    @Test
    public void resourcesAreFoundByNameAndMissingOnesReadEmpty() {
        // The server url resource points at the local port where the test server listens.
        assertEquals("http://127.0.0.1:18931/", ResourceUtils.getString(activity, "veldatix_server_url"));
        // A missing string reads as an empty string and a missing array as zero length, not as
        // null or an exception.
        assertEquals("", ResourceUtils.getString(activity, "no_such_string"));
        assertEquals(0, ResourceUtils.getArray(activity, "no_such_array").length);
        // The example game sets no veldatix_default_language: the SDK falls back to Traditional Chinese.
        assertEquals(Locale.TRADITIONAL_CHINESE, LocaleUtils.getDefaultConfigLocale(activity));
        // withString makes veldatix_default_language read zh-Hans, and the wrapper below hands
        // those resources to LocaleUtils in place of the activity's.
        final Resources simplified = withString(activity.getResources(), "veldatix_default_language", "zh-Hans");
        Context game = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return simplified;
            }
        };
        assertEquals(Locale.SIMPLIFIED_CHINESE, LocaleUtils.getDefaultConfigLocale(game));
    }
}
