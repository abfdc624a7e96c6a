/*
 * Walks the email account screens reached from the sign-in chooser: registering with a code the
 * server mails, signing in with a wrong password and then with an account from the history popup,
 * resetting a forgotten password by mailed code, and changing a password with the old one. Each
 * flow ends in a sign-in that results records. The tests then check the account the server holds,
 * whose password is stored as an MD5 hash, and what the SDK kept locally.
 */
package com.veldatix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygcommonlibs.utils.MD5;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class EmailSignInTest extends SignInTestBase {

    /**
     * Every flow starts from the chooser, so the email form is opened the way a player reaches it.
     */
    private EmailSignInMainFragment openEmailForm() throws Exception {
        SignInMainFragment.open(activity, null, results);
        click(screen(SignInMainFragment.TAG), "view_sign_in_email");
        return screen(EmailSignInMainFragment.TAG);
    }

    @Test
    public void registerWithTheMailedCodeThenSignsIn() throws Exception {
        EmailSignInMainFragment form = openEmailForm();
        click(form, "tv_register");
        EmailRegisterFragment register = screen(EmailRegisterFragment.TAG);
        type(register, "et_email", "new@example.com");
        click(register, "btn_request_auth_code");
        // The code can only be read from the server once it has been mailed, so the test waits for
        // it before typing.
        await(() -> server.mailedCodes.containsKey("new@example.com"));

        // A code the server did not send is refused and the form stays.
        type(register, "et_auth_code", "000000".equals(server.mailedCodes.get("new@example.com")) ? "111111" : "000000");
        click(register, "btn_start_verifying");
        await(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visible(register, "content_email_verifying"));
        assertFalse(visible(register, "content_password_input"));

        type(register, "et_auth_code", server.mailedCodes.get("new@example.com"));
        click(register, "btn_start_verifying");
        // A right code moves the form from verification on to password entry.
        await(() -> visible(register, "content_password_input"));
        type(register, "et_password", "secret12");
        type(register, "et_password_confirm", "secret12");
        click(register, "btn_submit");

        await(() -> results.success != null);
        assertEquals(SignInResult.TYPE_ACCOUNT.EMAIL, results.success.accountType);
        assertEquals(server.accounts.byEmail("new@example.com").uid, results.success.getUid());
        // The server holds the MD5 of the password rather than the password itself.
        assertEquals(MD5.getMD5String("secret12"), server.accounts.byEmail("new@example.com").password);
        // The login type and the remembered account list are both saved locally, the new address
        // being the first remembered account.
        assertEquals("email", CommonFunctionUtils.getStringKeyForValue(activity, "loginType"));
        assertEquals("new@example.com", CommonFunctionUtils.getLoginListFromSharePreferences(activity).get(0).getU());
        assertTrue(gone(EmailSignInMainFragment.TAG));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageThenAnAccountPickedFromTheHistorySignsIn() throws Exception {
        String uid = emailAccount("old@example.com", "oldpass1");
        emailAccount("last@example.com", "lastpass1");
        remember("old@example.com", "oldpass1", "last@example.com", "lastpass1");
        EmailSignInMainFragment form = openEmailForm();
        assertEquals("last@example.com", text(form, "et_email"));

        type(form, "et_password", "wrongpass1");
        click(form, "btn_sign_in");
        await(() -> results.failure != null);
        assertEquals("Wrong password", results.failure);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(results.success);
        // A failed sign-in leaves no result in the callback and no signInResult in the shared base
        // info.
        assertNull(baseInfo.signInResult);
        assertTrue(visible(form, "content"));

        // The history lists the latest sign-in first; the older one is picked.
        click(form, "iv_arrow_down");
        // The history popup is a field of the form reached by reflection, since no accessor is
        // used.
        ListPopupWindow popup = ReflectionHelpers.getField(form, "accountPopWindow");
        assertTrue(popup.isShowing());
        ListView list = popup.getListView();
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, list);
        // Clicking the account text of row 1 fills both email and password, as the next assertions
        // show.
        row.findViewById(ResourceUtils.getWidgetId(activity, "tv_account")).performClick();
        assertEquals("old@example.com", text(form, "et_email"));
        assertEquals("oldpass1", text(form, "et_password"));

        click(form, "btn_sign_in");
        await(() -> results.success != null);
        assertEquals(uid, results.success.getUid());
        assertEquals(SignInResult.TYPE_ACCOUNT.EMAIL, results.success.accountType);
        assertEquals("old@example.com", baseInfo.loginList.get(baseInfo.loginList.size() - 1).getU());
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCodeThenSignsIn() throws Exception {
        String uid = emailAccount("reset@example.com", "oldpass1");
        click(openEmailForm(), "tv_reset_password");
        ResetPasswordFragment reset = screen(ResetPasswordFragment.TAG);
        type(reset, "et_email", "reset@example.com");
        click(reset, "btn_request_auth_code");
        await(() -> server.mailedCodes.containsKey("reset@example.com"));
        type(reset, "et_auth_code", server.mailedCodes.get("reset@example.com"));
        click(reset, "btn_start_verifying");
        await(() -> visible(reset, "content_new_password"));
        type(reset, "et_new_password", "newpass1");
        type(reset, "et_new_password_confirm", "newpass1");
        click(reset, "btn_submit");

        await(() -> results.success != null);
        assertEquals(uid, results.success.getUid());
        assertEquals(MD5.getMD5String("newpass1"), server.accounts.byUid(uid).password);
        // baseInfo.login holds the new password as typed, while the server holds its MD5.
        assertEquals("newpass1", baseInfo.login.getP());
    }

    @Test
    public void passwordIsChangedWithTheOldOneThenSignsIn() throws Exception {
        String uid = emailAccount("change@example.com", "oldpass1");
        click(openEmailForm(), "tv_modify_password");
        ModifyPasswordFragment modify = screen(ModifyPasswordFragment.TAG);
        type(modify, "et_email", "change@example.com");
        type(modify, "et_old_password", "oldpass1");
        // Here the old password, not a mailed code, unlocks the new-password fields.
        click(modify, "btn_start_verifying");
        await(() -> visible(modify, "content_new_password"));
        type(modify, "et_new_password", "newpass2");
        type(modify, "et_new_password_confirm", "newpass2");
        click(modify, "btn_submit");

        await(() -> results.success != null);
        assertEquals(uid, results.success.getUid());
        // The stored hash changes to that of the new password, and the same uid signs in.
        assertEquals(MD5.getMD5String("newpass2"), server.accounts.byUid(uid).password);
    }
}
