/*
 * Robolectric tests of signing in through Google, Facebook, Twitter and remembered email, and of a
 * refused sign-in. Each test opens the sign-in chooser, or, with the auto flag, the screen for the
 * stored loginType, and clicks through to a provider screen. answer() then plays the provider's
 * activity result back into YGAccountManager, and the base class's results callback records what
 * reaches the game. assertSignedIn checks the account type and that the uid is the server's
 * account for that provider id. It also checks that the provider name was stored in shared
 * preferences as loginType.
 */
package com.veldatix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.veldatix.sdk.ygbusinesslibs.account.FacebookAccount;
import com.veldatix.sdk.ygbusinesslibs.account.GoogleAccount;
import com.veldatix.sdk.ygbusinesslibs.account.TwitterAccount;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignOutCallback;

import org.junit.Test;

public class ProviderSignInTest extends SignInTestBase {

    /**
     * Records the sign-out, as VeldaTixSDK.signOut hands it on.
     */
    private static class SignedOut implements SignOutCallback {
        boolean done;

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onFailure(int code, String msg) {
            // Any sign-out failure fails the test at once with the SDK's message.
            throw new AssertionError(msg);
        }
    }

    private void assertSignedIn(SignInResult.TYPE_ACCOUNT type, String provider, String providerId) throws Exception {
        // Waits for a success callback, then compares it with the server account found by provider
        // name and provider id.
        await(() -> results.success != null);
        assertEquals(type, results.success.accountType);
        assertEquals(server.accounts.find(provider, providerId).uid, results.success.getUid());
        // This stored loginType value is what the auto sign-in in the Twitter test reads back.
        assertEquals(provider, CommonFunctionUtils.getStringKeyForValue(activity, "loginType"));
    }

    @Test
    public void googleSignsInThroughTheForwardedResultAndSignsOut() throws Exception {
        // Registers the Play services package on the device before the Google flow is used.
        installPlayServices();
        SignInMainFragment.open(activity, null, results);
        click(screen(SignInMainFragment.TAG), "view_sign_in_google");
        GoogleSignInFragment google = screen(GoogleSignInFragment.TAG);
        click(google, "btn_sign_in");
        // Back while Google's screen is open: the sign-in goes on.
        google.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The answered intent carries only the extras set here: the Google id, an id token and an
        // email.
        answer(Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_ID, "g-1001")
                .putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "g-token")
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, "player@gmail.com"));
        assertSignedIn(SignInResult.TYPE_ACCOUNT.GOOGLE, "google", "g-1001");
        // A success dismisses both the Google screen and the chooser.
        assertTrue(gone(GoogleSignInFragment.TAG));
        assertTrue(gone(SignInMainFragment.TAG));

        SignedOut signedOut = new SignedOut();
        GoogleAccount.getInstance().signOut(activity, signedOut);
        // The Google sign-out is awaited, while the Facebook and Twitter sign-outs below are
        // checked right after the call returns.
        await(() -> signedOut.done);
        assertFalse(baseInfo.isGoogleSignIn);
    }

    @Test
    public void facebookSignsInThroughTheForwardedResultAndSignsOut() throws Exception {
        SignInMainFragment.open(activity, null, results);
        click(screen(SignInMainFragment.TAG), "view_sign_in_facebook");
        click(screen(FacebookSignInFragment.TAG), "btn_sign_in");
        answer(Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-2002")
                .putExtra(LoginManager.EXTRA_TOKEN, "fb-token"));
        assertSignedIn(SignInResult.TYPE_ACCOUNT.FACEBOOK, "facebook", "fb-2002");

        SignedOut signedOut = new SignedOut();
        FacebookAccount.getInstance().signOut(activity, signedOut);
        assertTrue(signedOut.done);
        assertFalse(baseInfo.isFacebookSignIn);
        // Facebook sign-out clears the current access token as well as baseInfo's flag.
        assertEquals(null, AccessToken.getCurrentAccessToken());
    }

    @Test
    public void autoSignInReopensTwitterFromTheStoredLoginTypeAndSignsOut() throws Exception {
        // With twitter stored as the last login type, open(true, ...) goes straight to
        // TwitterSignInFragment without showing the chooser.
        CommonFunctionUtils.setSharePreferences(activity, "loginType", "twitter");
        SignInMainFragment.open(true, activity, null, results);
        click(screen(TwitterSignInFragment.TAG), "btn_sign_in");
        answer(Activity.RESULT_OK, new Intent()
                .putExtra(TwitterAuthClient.EXTRA_TOKEN, "tw-token")
                .putExtra(TwitterAuthClient.EXTRA_SECRET, "tw-secret")
                .putExtra(TwitterAuthClient.EXTRA_USER_ID, 3003L));
        assertSignedIn(SignInResult.TYPE_ACCOUNT.TWITTER, "twitter", "3003");

        SignedOut signedOut = new SignedOut();
        TwitterAccount.getInstance().signOut(activity, signedOut);
        assertTrue(signedOut.done);
    }

    @Test
    public void autoSignInWithEmailCountsDownThenSignsInWithTheRememberedAccount() throws Exception {
        // The server account and the remembered sign-in share the same email and password, so the
        // auto screen signs in to that uid.
        String uid = emailAccount("auto@example.com", "autopass1");
        remember("auto@example.com", "autopass1");
        CommonFunctionUtils.setSharePreferences(activity, "loginType", "email");
        SignInMainFragment.open(true, activity, null, results);
        click(screen(EmailSignInFragment.TAG), "btn_sign_in");
        await(() -> results.success != null);
        assertEquals(uid, results.success.getUid());
        assertEquals(SignInResult.TYPE_ACCOUNT.EMAIL, results.success.accountType);
    }

    @Test
    public void aRefusedSignInReachesTheCallbackWithTheServersMessageAndReopensTheChooser() throws Exception {
        installPlayServices();
        // With this app key changed on the server, every sign-in below fails with the server's
        // "sign error" message.
        server.game.appKey = "another-key";
        SignInMainFragment.open(activity, null, results);
        SignInMainFragment chooser = screen(SignInMainFragment.TAG);
        click(chooser, "view_sign_in_visitor");
        click(screen(VisitorSignInFragment.TAG), "btn_sign_in");
        await(() -> results.failure != null);
        assertEquals("sign error", results.failure);
        // A new chooser opens after the failure, and the old instance is passed so the wait
        // matches only the reopened one.
        chooser = screen(SignInMainFragment.TAG, chooser);

        // Cleared so the next await waits for the Google failure and not the visitor failure still
        // stored.
        results.failure = null;
        click(chooser, "view_sign_in_google");
        click(screen(GoogleSignInFragment.TAG), "btn_sign_in");
        answer(Activity.RESULT_OK, new Intent().putExtra(GoogleSignInAccount.EXTRA_ID, "g-1001"));
        await(() -> results.failure != null);
        assertEquals("sign error", results.failure);
        screen(SignInMainFragment.TAG, chooser);
        // Neither refused sign-in ever reported a success.
        assertEquals(null, results.success);
    }
}
