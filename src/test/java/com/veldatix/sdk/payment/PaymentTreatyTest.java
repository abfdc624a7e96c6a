/*
 * Checks the payment agreement dialog: declining shows a second panel whose confirm button closes
 * the dialog without running the callback, while agreeing closes it and runs the callback once.
 * closed counts callback runs across both openings of the dialog.
 */
package com.veldatix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veldatix.sdk.SdkTestBase;
import com.veldatix.sdk.ui.PaymentTreatyFragment;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import org.junit.Test;

public class PaymentTreatyTest extends SdkTestBase {

    private int closed;

    @Test
    public void onlyAgreeingGoesOnToPay() throws Exception {
        // The callback only increments closed, so its value tells how many times the dialog let
        // payment go on.
        PaymentTreatyFragment.open(activity, null, () -> closed++);
        Fragment treaty = shown(PaymentTreatyFragment.TAG);
        assertEquals(ResourceUtils.getString(activity, "com_veldatix_sdk_title_payment_treaty"), ((TextView) view(treaty, "tv_title")).getText().toString());
        assertTrue(((TextView) view(treaty, "tv_treaty")).getText().toString().startsWith("Payment Agreement"));
        assertEquals(View.GONE, view(treaty, "content_disagreed").getVisibility());
        click(treaty, "btn_disagreed");
        assertEquals(View.INVISIBLE, view(treaty, "content_main").getVisibility());
        assertEquals(View.VISIBLE, view(treaty, "content_disagreed").getVisibility());
        click(treaty, "btn_confirm");
        assertTrue(!treaty.isAdded());
        // Declining and then confirming removed the dialog but never reached the callback.
        assertEquals(0, closed);

        PaymentTreatyFragment.open(activity, null, () -> closed++);
        Fragment again = shown(PaymentTreatyFragment.TAG);
        click(again, "btn_agreed");
        assertEquals(1, closed);
        assertTrue(!again.isAdded());
    }

    private View view(Fragment fragment, String id) {
        return fragment.getView().findViewById(ResourceUtils.getWidgetId(activity, id));
    }

    private void click(Fragment fragment, String id) {
        view(fragment, id).performClick();
        // Work a click posts to the main looper runs when it is idled, before the next assertion
        // reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
