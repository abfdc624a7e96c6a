/*
 * Covers visitor sign-in through the sign-in screens. The button path registers the device's
 * advertising id as a visitor account on the fake server. On a later start the visitor screen's
 * countdown signs the same device in again as the same uid. The countdown must not sign in once
 * the game's activity is destroyed during it.
 */
package com.veldatix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.veldatix.sdk.server.Accounts;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class VisitorSignInTest extends SignInTestBase {

    @Test
    public void buttonSignsInAndTheNextAutoSignInCountsDownToTheSameUid() throws Exception {
        SignInMainFragment.open(activity, null, results);
        click(screen(SignInMainFragment.TAG), "view_sign_in_visitor");
        click(screen(VisitorSignInFragment.TAG), "btn_sign_in");
        await(() -> results.success != null);
        assertEquals(SignInResult.TYPE_ACCOUNT.VISITOR, results.success.accountType);
        Accounts.Account account = server.accounts.byUid(results.success.getUid());
        assertEquals("visitor", account.type);
        // The visitor account is keyed by the device's advertising id, so the same device maps to
        // the same account.
        assertEquals(baseInfo.advertisingId, account.key);
        assertTrue(gone(VisitorSignInFragment.TAG));

        // The next start: the stored login type opens the visitor screen, and its countdown
        // signs the same device in as the same player.
        results.success = null;
        SignInMainFragment.open(true, activity, null, results);
        screen(VisitorSignInFragment.TAG);
        await(() -> results.success != null);
        assertEquals(account.uid, results.success.getUid());
        assertEquals(SignInResult.TYPE_ACCOUNT.VISITOR, results.success.accountType);
        // One loginVisitor request came from the button and one from the countdown, and both gave
        // the same uid.
        assertEquals(2, server.requests("sdk.user.loginVisitor").size());
    }

    @Test
    public void theCountdownEndsWithTheGameThatClosesDuringIt() throws Exception {
        // The visitor login type is stored directly, as an earlier visitor sign-in would, so the
        // auto-open goes to the visitor screen.
        CommonFunctionUtils.setSharePreferences(activity, "loginType", BaseSignInFragment.LOGIN_TYPE_VISITOR);
        // A separately built activity, so the test can destroy it through its controller while the
        // countdown runs.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
        SignInMainFragment.open(true, activity, null, results);
        screen(VisitorSignInFragment.TAG);
        game.pause().stop().destroy();
        // Waits 6.5 seconds of real time; finding no loginVisitor request afterwards shows the
        // countdown did not sign in after its activity was gone.
        final long end = System.currentTimeMillis() + 6500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals(0, server.requests("sdk.user.loginVisitor").size());
    }
}
