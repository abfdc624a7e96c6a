/*
 * Plays ExampleGameActivity end to end in one JUnit test under Robolectric. It starts a local
 * SdkServer, prepares the device (Play Store and Play services packages installed, a billing
 * service bound through the shadow application, storage and overlay permission granted), then
 * builds the activity and presses buttons by label. Each step pumps the main looper until a
 * condition on the status text or on a shown fragment holds, then prints the status. The server is
 * stopped in finally so that a failed step doesn't leave the port bound.
 */
package com.veldatix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.vending.billing.PlayBillingStandIn;
import com.google.android.gms.common.GoogleApiAvailability;
import com.veldatix.sdk.floatmenu.FloatingMenuManager;
import com.veldatix.sdk.server.SdkServer;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.Callable;

/**
 * Starts the example game under Robolectric, the host, with the server stand-in on this machine,
 * and plays it as a player would: each button in turn, answering the SDK's screens. It prints
 * what the game shows after each step. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
    /**
     * Set once the activity is built; press, shown, tap and the failure message all read it.
     */
    private ExampleGameActivity game;

    @Test
    public void play() throws Exception {
        SdkServer server = new SdkServer().start(SdkServer.PORT);
        // Maps the game's ad container name to an ad unit id in the server's game data, so loading
        // an ad for that container has a unit to resolve.
        server.game.adMobIds.put(ExampleGameActivity.AD_CONTAINER, "ca-app-pub-0000/0001");
        // The device: Play Store with its billing service, Play services, storage allowed.
        for (String app : new String[]{PlayBillingStandIn.PLAY_STORE, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = app;
            // Registers each package with the shadow package manager, so lookups such as
            // isAppInstalled find it.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        }
        PlayBillingStandIn billing = new PlayBillingStandIn(RuntimeEnvironment.getApplication());
        // An intent equal to bindIntent() now binds to the billing object created above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                PlayBillingStandIn.bindIntent(), new ComponentName(PlayBillingStandIn.PLAY_STORE, "InAppBillingService"), billing);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        try {
            // setup() runs create, start and resume, so the buttons exist and init has been
            // requested when it returns.
            game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            // Waits for any status text, which appears only once init answers.
            step("start", () -> game.status.getText().length() > 0);

            press("Sign in");
            // tap waits for each fragment to be resumed before clicking, so these two taps run in
            // order across the change of screen.
            tap("SignInMainFragment", "view_sign_in_visitor");
            tap("VisitorSignInFragment", "btn_sign_in");
            step("sign in as a visitor", () -> game.status.getText().toString().startsWith("signed in"));
            // The floating icon may appear after the status text changes, so it gets its own wait.
            waitFor(() -> FloatingMenuManager.getInstance().getFloatingIconLayout() != null);
            System.out.println("   the SDK's floating menu icon is on the screen");

            press("Enter game");
            // The condition is always true, so this step pumps the looper once and prints; it
            // doesn't wait for the submit answer.
            step("enter the game", () -> true);
            // No "Load ad" press comes before this; the step only waits until the SDK reports the
            // container's ad as loaded.
            step("ads load", () -> com.veldatix.sdk.VeldaTixSDK.getInstance().isRewardedAdLoaded(ExampleGameActivity.AD_CONTAINER));
            press("Show ad");
            step("watch the ad", () -> game.status.getText().toString().equals("ad completed"));

            press("Pay");
            waitFor(billing::buyScreenOpen);
            // Closing the buy screen gives the result that screen returns when nothing is bought;
            // the game receives it with the request code of the last intent sender it started.
            android.app.Instrumentation.ActivityResult left = billing.closeBuyScreen();
            game.onActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode, left.getResultCode(), left.getResultData());
            step("leave Play's buy screen without paying", () -> game.status.getText().toString().startsWith("payment failed"));

            press("Profile");
            // shown needs the fragment resumed and holding a view, so this waits until the dialog
            // is fully up.
            step("open the profile", () -> shown("ProfileFragment") != null);
            System.out.println("   profile screen: " + shown("ProfileFragment").getClass().getSimpleName());
            ((android.app.DialogFragment) shown("ProfileFragment")).dismiss();

            // Clicks the floating menu's view tagged "exit", a sign-out the SDK starts itself,
            // which reports through the callback registered in onCreate.
            FloatingMenuManager.getInstance().getFloatingIconLayout().findViewWithTag("exit").performClick();
            step("sign out from the floating menu", () -> game.status.getText().toString().equals("signed out"));
            System.out.println("   floating menu icon removed: " + (FloatingMenuManager.getInstance().getFloatingIconLayout() == null));
        } finally {
            server.stop();
        }
    }

    private void press(String text) {
        // The first child of the content view is the LinearLayout the game set; the first button
        // with exactly this label is clicked, and an unknown label throws.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no button " + text);
    }

    /**
     * Non-null only when the fragment is resumed and has a view, so callers can treat non-null as
     * visible and clickable.
     */
    private Fragment shown(String tag) {
        Fragment fragment = game.getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isResumed() && fragment.getView() != null ? fragment : null;
    }

    private void tap(String tag, String id) throws Exception {
        waitFor(() -> shown(tag) != null);
        // Widget ids are looked up by name through ResourceUtils, as the SDK's own screens do.
        shown(tag).getView().findViewById(ResourceUtils.getWidgetId(game, id)).performClick();
    }

    private void step(String what, Callable<Boolean> done) throws Exception {
        waitFor(done);
        System.out.println("-> " + what + ": the game shows \"" + game.status.getText() + "\"");
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline of 15 seconds; background threads such as server calls need real
        // time, so the loop sleeps between passes instead of only idling.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs queued main-thread work on each pass, so messages posted by background threads
            // are delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline on every pass, so a step that becomes
            // true on the last pass still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not get there; it shows \"" + game.status.getText() + "\"");
            }
            Thread.sleep(10);
        }
    }
}
