/*
 * Robolectric tests of the account screens for a signed-in player: the profile screen with its
 * bind-email and change-password forms, and the binding screen with its bind and unbind flows.
 * Each test creates an account on the test server and puts a matching SignInResult on baseInfo. It
 * then opens a screen, fills fields by widget id and clicks buttons. Finally it checks both the
 * screen text and the account as the server stores it. Verification codes are read from
 * server.mailedCodes, and otherThan builds a wrong code so the refusal path always runs.
 */
package com.veldatix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.veldatix.sdk.server.Accounts;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.RoleInfo;
import com.veldatix.sdk.ygcommonlibs.utils.MD5;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends SignInTestBase {

    /**
     * A signed-in player, as the sign-in and VeldaTixSDK.onSignInSuccess leave it.
     */
    private Accounts.Account signedIn(String type, String key, SignInResult.TYPE_ACCOUNT accountType) {
        // The account is created first so the uid is one the server knows, and the account object
        // is returned so tests can read its email and password as the server changes them.
        Accounts.Account account = server.accounts.create(type, key);
        SignInResult signInResult = new SignInResult();
        signInResult.setUid(account.uid);
        signInResult.accountType = accountType;
        baseInfo.signInResult = signInResult;
        return account;
    }

    private String otherThan(String code) {
        // Gives a six-digit code that always differs from the mailed one: "000000", or "111111"
        // when the mailed code is "000000".
        return "000000".equals(code) ? "111111" : "000000";
    }

    @Test
    public void profileBindsAnEmailWithTheMailedCodeThenChangesItsPassword() throws Exception {
        Accounts.Account account = signedIn("visitor", baseInfo.advertisingId, SignInResult.TYPE_ACCOUNT.VISITOR);
        // As VeldaTixSDK.showProfile does.
        baseInfo.signInResult.setRoleInfo(new RoleInfo.Builder().withServerName("Asia 1").withRoleName("Hero")
                .withRoleLevel("12").build());
        // The role set just above is what tv_role shows.
        ProfileFragment.open(activity, null);
        ProfileFragment profile = screen(ProfileFragment.TAG);
        assertTrue(text(profile, "tv_uid").contains(account.uid));
        assertTrue(text(profile, "tv_role").contains("Hero"));
        assertEquals("No email is bound to this account.", text(profile, "tv_email"));

        // With no email bound, btn_email opens the bind form, and the profile dialog is dismissed
        // while the form is open.
        click(profile, "btn_email");
        ProfileBindEmailFragment bind = screen(ProfileBindEmailFragment.TAG);
        assertTrue(gone(ProfileFragment.TAG));
        type(bind, "et_email", "player@example.com");
        click(bind, "btn_request_auth_code");
        // The right code is whatever the server recorded as mailed to this address.
        await(() -> server.mailedCodes.containsKey("player@example.com"));
        String code = server.mailedCodes.get("player@example.com");
        type(bind, "et_password", "secret12");
        type(bind, "et_password_confirm", "secret12");

        // A code the server did not send is refused and the form comes back.
        type(bind, "et_auth_code", otherThan(code));
        click(bind, "btn_submit");
        // The refusal shows as a toast, the form content stays visible and the account email stays
        // empty, so nothing was bound.
        await(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visible(bind, "content_view"));
        assertEquals("", account.email);

        type(bind, "et_auth_code", code);
        click(bind, "btn_submit");
        // Passing the old profile makes screen wait for a new ProfileFragment instance, which the
        // successful bind opens in place of the form.
        profile = screen(ProfileFragment.TAG, profile);
        assertEquals("The email is bound.", ShadowToast.getTextOfLatestToast());
        assertEquals("player@example.com", account.email);
        // The server keeps the MD5 of the password, not the plain text.
        assertEquals(MD5.getMD5String("secret12"), account.password);
        assertEquals("Email: player@example.com", text(profile, "tv_email"));
        assertTrue(gone(ProfileBindEmailFragment.TAG));

        // With an email now bound, the same button opens the change-password form instead of the
        // bind form.
        click(profile, "btn_email");
        ProfileModifyEmailPasswordFragment modify = screen(ProfileModifyEmailPasswordFragment.TAG);
        assertEquals("Email: player@example.com", text(modify, "tv_binding_email"));
        type(modify, "et_old_password", "secret12");
        type(modify, "et_new_password", "newpass34");
        type(modify, "et_new_password_confirm", "newpass34");
        click(modify, "btn_submit");
        screen(ProfileFragment.TAG, profile);
        assertEquals(MD5.getMD5String("newpass34"), account.password);
        // The plain new password also lands in baseInfo.login, the same LoginInfo that remember
        // fills from stored sign-ins.
        assertEquals("newpass34", baseInfo.login.getP());
        assertTrue(gone(ProfileModifyEmailPasswordFragment.TAG));
    }

    @Test
    public void visitorBindsAnEmailFromTheBindingScreenAndUnbindsIt() throws Exception {
        Accounts.Account account = signedIn("visitor", baseInfo.advertisingId, SignInResult.TYPE_ACCOUNT.VISITOR);
        // As the floating menu's binding item does.
        BindEmailMainFragment.open(activity, null);
        BindEmailMainFragment main = screen(BindEmailMainFragment.TAG);
        // The test waits for content_binding to become visible before it reads the status text.
        await(() -> visible(main, "content_binding"));
        assertEquals("No email is bound to this account.", text(main, "tv_binding_status"));

        click(main, "btn_opt");
        BindEmailFragment bind = screen(BindEmailFragment.TAG);
        type(bind, "et_email", "guest@example.com");
        click(bind, "btn_request_auth_code");
        await(() -> server.mailedCodes.containsKey("guest@example.com"));
        // The bind screen verifies the code before it asks for a password, and a wrong code leaves
        // content_email_verifying visible.
        type(bind, "et_auth_code", otherThan(server.mailedCodes.get("guest@example.com")));
        click(bind, "btn_start_verifying");
        await(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visible(bind, "content_email_verifying"));

        type(bind, "et_auth_code", server.mailedCodes.get("guest@example.com"));
        click(bind, "btn_start_verifying");
        // The right code moves the form on to content_password_input.
        await(() -> visible(bind, "content_password_input"));
        type(bind, "et_password", "guestpw1");
        type(bind, "et_password_confirm", "guestpw1");
        click(bind, "btn_submit");
        // Submitting returns to a new BindEmailMainFragment, and the old one is passed so the wait
        // skips it.
        BindEmailMainFragment bound = screen(BindEmailMainFragment.TAG, main);
        await(() -> visible(bound, "content_binding"));
        assertEquals("guest@example.com", account.email);
        assertEquals(MD5.getMD5String("guestpw1"), account.password);
        assertEquals("This account has an email bound:\nguest@example.com", text(bound, "tv_binding_status"));
        // The local sign-in result is updated as well as the server account.
        assertTrue(baseInfo.signInResult.isHasBoundEmail());

        click(bound, "btn_opt");
        UnbindEmailFragment unbind = screen(UnbindEmailFragment.TAG);
        // Unbinding asks for the password, so a wrong one leaves content_unbinding shown and the
        // email still bound.
        type(unbind, "et_password", "wrongpw1");
        type(unbind, "et_password_confirm", "wrongpw1");
        click(unbind, "btn_unbind");
        await(() -> visible(unbind, "content_unbinding"));
        assertEquals("guest@example.com", account.email);
        type(unbind, "et_password", "guestpw1");
        type(unbind, "et_password_confirm", "guestpw1");
        click(unbind, "btn_unbind");
        BindEmailMainFragment unbound = screen(BindEmailMainFragment.TAG, bound);
        await(() -> visible(unbound, "content_binding"));
        // With the right password, the server's email is empty again and the sign-in result's flag
        // is cleared.
        assertEquals("", account.email);
        assertEquals("No email is bound to this account.", text(unbound, "tv_binding_status"));
        assertFalse(baseInfo.signInResult.isHasBoundEmail());
    }

    @Test
    public void anEmailAccountShowsItsEmailWithoutAnUnbindButton() throws Exception {
        signedIn("email", "mail@example.com", SignInResult.TYPE_ACCOUNT.EMAIL);
        BindEmailMainFragment.open(activity, null);
        BindEmailMainFragment main = screen(BindEmailMainFragment.TAG);
        await(() -> visible(main, "content_binding"));
        assertEquals("This account has an email bound:\nmail@example.com", text(main, "tv_binding_status"));
        // For an email account the option button is INVISIBLE rather than GONE, so it keeps its
        // space in the layout but is not shown.
        assertEquals(View.INVISIBLE, view(main, "btn_opt").getVisibility());
    }
}
