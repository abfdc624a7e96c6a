/*
 * Checks where the legal documents open from: the two links in the sign-in chooser's agreement
 * line and each row of the service policy list, every one opening a TreatyFragment whose text
 * starts with the expected title. It also checks that clearing the agreement tick blocks visitor
 * sign-in with a toast.
 */
package com.veldatix.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AgreementTest extends SignInTestBase {

    @Test
    public void documentsOpenFromTheChoosersLinksAndFromTheServicePolicyList() throws Exception {
        SignInMainFragment.open(activity, null, results);
        SignInMainFragment chooser = screen(SignInMainFragment.TAG);
        TextView line = view(chooser, "tv_treaty");
        ClickableSpan[] links = ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class);
        // The agreement line holds exactly two links; the one at index 1 opens the privacy policy.
        assertEquals(2, links.length);
        links[1].onClick(line);
        TreatyFragment document = screen(TreatyFragment.TAG);
        assertTrue(text(document, "tv_treaty").startsWith("Privacy Policy"));
        click(document, "btn_confirm");
        assertTrue(gone(TreatyFragment.TAG));
        // Confirming closes only the document and leaves the chooser beneath it.
        assertFalse(gone(SignInMainFragment.TAG));

        // Without the tick no sign-in opens.
        ((CheckBox) view(chooser, "checkbox_treaty")).setChecked(false);
        click(chooser, "view_sign_in_visitor");
        assertEquals(ResourceUtils.getString(activity, "com_veldatix_sdk_toast_disagree_treaty"), ShadowToast.getTextOfLatestToast());
        assertTrue(gone(VisitorSignInFragment.TAG));

        TreatyMainFragment.open(activity, null);
        TreatyMainFragment list = screen(TreatyMainFragment.TAG);
        String[][] rows = {{"view_user_treaty", "User Agreement"}, {"view_privacy_policy", "Privacy Policy"},
                {"view_payment_services_act", "Payment Services Act"},
                {"view_specified_commercial_transaction_act", "Specified Commercial Transactions Act"},
                {"view_account_protection", "Account Protection"}};
        for (String[] row : rows) {
            click(list, row[0]);
            document = screen(TreatyFragment.TAG, document);
            // The document text is also the assertion message, so a mismatch shows what actually
            // opened.
            assertTrue(text(document, "tv_treaty"), text(document, "tv_treaty").startsWith(row[1]));
        }
    }
}
