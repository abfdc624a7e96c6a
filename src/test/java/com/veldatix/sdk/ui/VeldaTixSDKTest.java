/*
 * Drives VeldaTixSDK's public calls the way a game makes them: init, Google sign-in and sign-out
 * from the floating menu, role submission, rewarded ads and the profile screen. Each game callback
 * appends a label to heard, so a test can check which callbacks ran, in what order, and that none
 * ran twice. The analytics stubs keep static event lists that show what the SDK reported, and the
 * fake server counts the requests it received. The SDK singleton and those static lists outlive
 * each test, so freshSdk resets them before every test. Tests that need a started SDK call init()
 * first.
 */
package com.veldatix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldatix.sdk.VeldaTixSDK;
import com.veldatix.sdk.floatmenu.FloatingMenuManager;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.interfaces.InitCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignOutCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SubmitCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.YGInterfaceManager;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.RoleInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The public calls of VeldaTixSDK, as a game makes them.
 */
public class VeldaTixSDKTest extends SignInTestBase {

    /** what reached the game's callbacks, in order */
    private final List<String> heard = new ArrayList<>();
    /**
     * The same object in every test, which is why its init flag must be reset before each one.
     */
    private final VeldaTixSDK sdk = VeldaTixSDK.getInstance();
    /**
     * Enter-game role with role id "r7"; the rewarded-ad test reads that id back from the server's
     * stored role.
     */
    private final RoleInfo role = new RoleInfo.Builder().withType(RoleInfo.TYPE_ENTER_GAME).withServerId("s1")
            .withServerName("Server 1").withRoleId("r7").withRoleName("Hero").withRoleLevel("10")
            .withPayLevel("2").withExtension("").build();

    /**
     * Adds "init" or "init failed <code>", so the failure tests can compare the codes and their
     * order by index in heard.
     */
    private final InitCallback initCallback = new InitCallback() {
        @Override
        public void onSuccess() {
            heard.add("init");
        }

        @Override
        public void onFailure(int code, String msg) {
            heard.add("init failed " + code);
        }
    };

    /**
     * hasInitialized is declared on VeldaTixSDK's superclass, and getDeclaredField only finds
     * fields of the class it is called on, hence getSuperclass. A second init after success adds
     * nothing to heard, as the start-once test shows, so a flag left true by an earlier test could
     * keep init() from ever hearing success.
     */
    @Before
    public void freshSdk() throws Exception {
        // The SDK is a singleton that outlives each test in Robolectric's sandbox.
        Field initialized = sdk.getClass().getSuperclass().getDeclaredField("hasInitialized");
        initialized.setAccessible(true);
        initialized.set(sdk, false);
        // Emptied so that the get(0) and last-element checks below only see events from the
        // current test.
        AppsFlyerLib.TRACKED_EVENTS.clear();
        FirebaseAnalytics.LOGGED_EVENTS.clear();
        AppEventsLogger.LOGGED_EVENTS.clear();
    }

    /**
     * Starts the SDK with the fake server's game key and id and returns only after the success
     * callback has added "init".
     */
    private void init() throws Exception {
        sdk.init(activity, server.game.appKey, server.game.appId, initCallback);
        await(() -> heard.contains("init"));
    }

    @Test
    public void initAsksForStorageGoesOnWhenRefusedAndStartsOnce() throws Exception {
        // With storage refused, init shows PermissionFragment; closing it must not stop init.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sdk.init(activity, server.game.appKey, server.game.appId, initCallback);
        click(screen(PermissionFragment.TAG), "btn_close");
        // Waits on both the callback and the official site, since the checks below read both.
        await(() -> heard.contains("init") && GlobalSettings.getInstance().getGameOfficialSite() != null);
        assertEquals(server.game.officialSite, GlobalSettings.getInstance().getGameOfficialSite());
        assertEquals("example-appsflyer-key", GlobalSettings.getInstance().getAppsflyerId());
        // Each of the three server calls must be made exactly once, even though init shows the
        // permission screen first.
        for (String call : new String[]{"sdk.game.getGameInfo", "sdk.game.switchState", "sdk.game.initsdk"}) {
            assertEquals(call, 1, server.requests(call).size());
        }
        // Calling init again after success must not call back again; await(() -> true) gives it a
        // turn before the size check.
        sdk.init(activity, server.game.appKey, server.game.appId, initCallback);
        await(() -> true);
        assertEquals(1, heard.size());
    }

    @Test
    public void initFailsOnAnEmptyKeyAMissingSettingAndWhenTheServerRefuses() throws Exception {
        // An empty appKey fails with code 7 and an appId that the server does not know fails with
        // 6. heard keeps them in the order in which the two inits were made.
        sdk.init(activity, "", server.game.appId, initCallback);
        sdk.init(activity, server.game.appKey, "unknown-game", initCallback);
        await(() -> heard.size() == 2);
        assertEquals("init failed 7", heard.get(0));
        assertEquals("init failed 6", heard.get(1));
        // A game whose resources give no appsflyer_key fails with code 5, and after all three
        // failures the SDK still reports itself as not initialised.
        sdk.init(Robolectric.buildActivity(GameWithoutAppsFlyerKey.class).setup().get(), server.game.appKey, server.game.appId, initCallback);
        await(() -> heard.size() == 3);
        assertEquals("init failed 5", heard.get(2));
        assertFalse(sdk.hasInit());
    }

    /** a game whose resources lack the appsflyer_key string */
    public static class GameWithoutAppsFlyerKey extends Activity {
        private Resources resources;

        /**
         * Wraps the real resources so that appsflyer_key reads as null. The wrapper is built on
         * the first call and cached, so every later caller gets the same object.
         */
        @Override
        public Resources getResources() {
            if (resources == null) {
                resources = withString(super.getResources(), "appsflyer_key", null);
            }
            return resources;
        }
    }

    @Test
    public void googleSignInIsForwardedByTheGameReportedAndSignedOutFromTheMenu() throws Exception {
        installPlayServices();
        // Lets the floating menu attach as an overlay; the check after sign-in expects the icon
        // layout on a window.
        ShadowSettings.setCanDrawOverlays(true);
        final boolean[] signedOut = {false};
        // As the game does in onCreate: sign-outs that the SDK starts itself report here.
        YGInterfaceManager.getInstance().setSignOutCallback(new SignOutCallback() {
            @Override
            public void onSuccess() {
                signedOut[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        init();
        sdk.signIn(activity, results);
        click(screen(SignInMainFragment.TAG), "view_sign_in_google");
        click(screen(GoogleSignInFragment.TAG), "btn_sign_in");
        ShadowResult started = new ShadowResult();
        // Keeps polling until the SDK has started the Google sign-in activity for result, then
        // keeps its request code.
        await(() -> started.next(activity));
        // Echoes the SDK's own request code so onActivityResult takes this as the Google result,
        // carrying account id "g-42" as the game would forward it.
        sdk.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_ID, "g-42").putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "t"));
        await(() -> results.success != null && sdk.hasSignIn());
        // The uid the fake server gave the Google account "g-42" must reach the game's result and
        // the AppsFlyer customer id.
        String uid = server.accounts.find("google", "g-42").uid;
        assertEquals(uid, results.success.getUid());
        assertEquals(uid, AppsFlyerLib.getInstance().getCustomerUserId());
        // Index 0 is this login's event, because freshSdk emptied the lists.
        assertEquals("af_login", AppsFlyerLib.TRACKED_EVENTS.get(0).eventName);
        assertEquals("google", FirebaseAnalytics.LOGGED_EVENTS.get(0).params.getString("method"));
        await(() -> server.requests("sdk.user.getUserWithUid").size() == 1);
        assertTrue(FloatingMenuManager.getInstance().getFloatingIconLayout().isAttachedToWindow());

        // The floating menu's exit item must sign out through the callback registered above,
        // detach the menu and log "Logout" as the last Facebook event.
        FloatingMenuManager.getInstance().getFloatingIconLayout().findViewWithTag("exit").performClick();
        await(() -> signedOut[0]);
        assertFalse(sdk.hasSignIn());
        assertNull(FloatingMenuManager.getInstance().getFloatingIconLayout());
        assertEquals("Logout", AppEventsLogger.LOGGED_EVENTS.get(AppEventsLogger.LOGGED_EVENTS.size() - 1).eventName);
    }

    @Test
    public void enteringTheGameKeepsTheRoleAndSetsUpRewardedAds() throws Exception {
        // Set before init, so the AdMob id mapping that init fetches includes the reward_video
        // placement.
        server.game.adMobIds.put("reward_video", "ca-app-pub-1/2");
        init();
        await(() -> GlobalSettings.getInstance().getAdMobIdMapping() != null);
        // Puts a signed-in visitor, backed by a real server account, straight into the settings so
        // submitExtraData has a uid without going through the sign-in screens.
        SignInResult player = new SignInResult();
        player.setUid(server.accounts.create("visitor", "udid-7").uid);
        player.accountType = SignInResult.TYPE_ACCOUNT.VISITOR;
        GlobalSettings.getInstance().getBaseInfo().signInResult = player;

        sdk.submitExtraData(activity, role, new SubmitCallback() {
            @Override
            public void onSuccess() {
                heard.add("submitted");
            }

            @Override
            public void onFailure(int code, String msg) {
                heard.add("submit failed " + msg);
            }
        });
        // Checked without waiting: submitExtraData must call onSuccess before it returns.
        assertTrue(heard.contains("submitted"));
        assertEquals("r7", server.roles.get(player.getUid()).getString("roleID"));
        await(() -> sdk.isRewardedAdLoaded("reward_video"));
        sdk.showRewardedAd(activity, "reward_video", () -> heard.add("ad completed"));
        await(() -> heard.contains("ad completed"));
        // The last ad shown used the unit id configured for reward_video.
        assertEquals("ca-app-pub-1/2", RewardedAd.SHOWN_ADS.get(RewardedAd.SHOWN_ADS.size() - 1).getAdUnitId());

        sdk.showProfile(activity, role);
        // screen(ProfileFragment.TAG) is the check that showProfile opened the profile screen.
        screen(ProfileFragment.TAG);
    }

    /** the next activity that the SDK started for result */
    private static class ShadowResult {
        int requestCode;

        boolean next(Activity activity) {
            // Takes the next recorded start from Robolectric's shadow, so each start is seen only
            // once.
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                requestCode = started.requestCode;
            }
            return started != null;
        }
    }
}
