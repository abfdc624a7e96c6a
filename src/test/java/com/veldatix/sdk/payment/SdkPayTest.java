/*
 * Drives the public VeldaTixSDK entry points end to end: init, then pay under a Japanese default
 * locale through the agreement dialog and Play's buy screen to the purchase callback and the
 * analytics events. A second pay straight after checks that rapid repeats are refused. The default
 * locale is JVM-wide state, so it is captured when the test object is built and restored after
 * each test.
 */
package com.veldatix.sdk.payment;

import static org.junit.Assert.assertEquals;

import android.app.Instrumentation;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.veldatix.sdk.VeldaTixSDK;
import com.veldatix.sdk.ui.PaymentTreatyFragment;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.interfaces.InitCallback;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.OrderInfo;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * VeldaTixSDK.pay as a Japanese game calls it: the first payment shows the payment agreement.
 */
public class SdkPayTest extends PaymentTestBase {
    private final Locale systemLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(systemLocale);
    }

    @Test
    public void firstPaymentInJapaneseShowsTheAgreementThenPaysAndIsReported() throws Exception {
        Locale.setDefault(Locale.JAPAN);
        VeldaTixSDK sdk = VeldaTixSDK.getInstance();
        // The singleton's hasInitialized flag is declared on its superclass and may already be set
        // by an earlier test; clearing it makes init run its full setup again.
        Field initialized = sdk.getClass().getSuperclass().getDeclaredField("hasInitialized");
        initialized.setAccessible(true);
        initialized.set(sdk, false);
        // A one-element array lets the anonymous callback set a flag that the await lambda reads,
        // since locals captured by either must be effectively final.
        final boolean[] ready = {false};
        sdk.init(activity, server.game.appKey, server.game.appId, new InitCallback() {
            @Override
            public void onSuccess() {
                ready[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        await(() -> ready[0]);
        // Cleared after init, so index 0 below can only be an event logged by the purchase.
        AppsFlyerLib.TRACKED_EVENTS.clear();
        AppEventsLogger.LOGGED_EVENTS.clear();
        OrderInfo order = new OrderInfo.Builder().withPrice("1.99").withProductId("gems_200").withProductName("Gems")
                .withServerId("s1").withServerName("Server 1").withRoleId("r1").withRoleName("Hero")
                .withRoleLevel("3").withCurrencyType("JPY").withNotifyURL("").withExtension("x").build();

        // Prepared before pay, so the purchase started below is the one billing completes as paid.
        billing.payNextPurchase();
        Results results = new Results();
        sdk.pay(activity, order, results);
        // The agreement appears on this first payment; clicking agree lets pay go on to the buy
        // screen.
        PaymentTreatyFragment agreement = shown(PaymentTreatyFragment.TAG);
        agreement.getView().findViewById(ResourceUtils.getWidgetId(activity, "btn_agreed")).performClick();
        await(() -> billing.buyScreenOpen());
        Instrumentation.ActivityResult bought = billing.closeBuyScreen();
        // The result is forwarded the way a game's Activity would, with the request code the SDK
        // last started an intent sender with.
        sdk.onActivityResult(org.robolectric.Shadows.shadowOf(activity).getLastIntentSenderRequest().requestCode,
                bought.getResultCode(), bought.getResultData());
        await(() -> results.count() == 1);
        assertEquals("[]", results.failures.toString());
        assertEquals("af_purchase", AppsFlyerLib.TRACKED_EVENTS.get(0).eventName);
        // The latest Facebook event carries the order's JPY currency, not the USD that
        // PaymentTestBase.pay uses.
        assertEquals("JPY", AppEventsLogger.LOGGED_EVENTS.get(AppEventsLogger.LOGGED_EVENTS.size() - 1).currency.getCurrencyCode());
        assertEquals(false, GlobalSettings.getInstance().isFirstPay());

        // At once again: no agreement, but the SDK refuses payments less than five seconds apart.
        Results again = new Results();
        sdk.pay(activity, order, again);
        // Code 4 with the operate-often tip, in the "[code message]" form Results builds; the
        // agreement is not shown again because isFirstPay is now false.
        assertEquals("[4 " + ResourceUtils.getString(activity, "com_veldatix_sdk_tip_operate_often") + "]", again.failures.toString());
    }
}
