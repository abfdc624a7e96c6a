/*
 * Gives each test a running local server, a device that reports Play Store and storage permission,
 * a freshly built activity and a signed-out SDK, and stops the server afterwards. Tests call
 * gameSettings to set up the SDK for the server's game, await to wait for work that crosses
 * threads, withString to change one string resource, and shown to fetch a dialog fragment by tag.
 */
package com.veldatix.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Looper;

import com.veldatix.sdk.server.SdkServer;
import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * Runs each test as the example game: its activity, its resources (example/res) and the server
 * stand-in on the port that its server setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkServer server;
    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        server = new SdkServer().start(SdkServer.PORT);
        // The device has Play Store, so the SDK reads an advertising id.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playStore);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK's singletons outlive a test in Robolectric's sandbox: start each signed out.
        GlobalSettings.getInstance().getBaseInfo().signInResult = null;
    }

    /**
     * The settings that VeldaTixSDK.init gives the SDK for this game and its server.
     */
    protected GlobalSettings gameSettings() {
        GlobalSettings settings = GlobalSettings.getInstance();
        // Needs the activity, so it can run only after startGame has built it.
        settings.init(activity);
        settings.setSdkType(Constants.SDK_TYPE.UNION_V3);
        // BASE_URL is static and outlives a test, so it is set again here from the sdk type
        // whenever settings are made.
        Constants.BASE_URL = Constants.getHost(settings.getSdkType());
        settings.setAppId(server.game.appId);
        settings.setAppKey(server.game.appKey);
        return settings;
    }

    @After
    public void stopServer() {
        // Stopping frees the fixed port for the next test's server.
        server.stop();
    }

    /**
     * Runs the main looper, and lets the SDK's worker threads reach the server, until the
     * condition holds; fails after ten seconds.
     */
    protected void await(Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after the condition, so a condition that holds on the last
        // pass still succeeds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper runs posted callbacks, such as results handed back from
            // worker threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The short sleep gives real worker threads time to reach the server between passes.
            Thread.sleep(10);
        }
    }

    /**
     * The game's resources with one string set by name to value, or left out when value is null.
     */
    protected static Resources withString(Resources game, final String name, final String value) {
        // Only the two overrides below know this id, and both compare against it.
        final int id = 0x7f0fffff;
        return new Resources(game.getAssets(), game.getDisplayMetrics(), game.getConfiguration()) {
            @Override
            public int getIdentifier(String resName, String type, String pkg) {
                // For the named string this returns id, or 0, meaning not found, when value is
                // null; withString(r, "x", null) makes lookups of x fail as if x were absent.
                return !resName.equals(name) ? super.getIdentifier(resName, type, pkg) : value == null ? 0 : id;
            }

            @Override
            public String getString(int resId) {
                return resId == id ? value : super.getString(resId);
            }
        };
    }

    /**
     * The dialog fragment shown under that tag, once it is there.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T shown(final String tag) throws Exception {
        // Waiting through await means a fragment shown after posted work or a server reply is
        // still found, and the test fails at the timeout if it never appears.
        await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }
}
