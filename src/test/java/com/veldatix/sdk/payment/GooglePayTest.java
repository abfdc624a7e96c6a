/*
 * Drives Google Play payments end to end, using the billing object and local server from
 * PaymentTestBase. It covers a declined purchase, a paid one that is verified and consumed, an
 * order whose verification could not reach the server and is finished at the next start, a
 * pay-state reply holding a percent sign, and pay attempts without Play services.
 */
package com.veldatix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.veldatix.sdk.server.PayCalls;
import com.veldatix.sdk.ygbusinesslibs.common.Constants;
import com.veldatix.sdk.ygbusinesslibs.payment.PayInfoCache;
import com.veldatix.sdk.ygbusinesslibs.payment.PaymentManager;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayResult;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import org.json.JSONObject;
import org.junit.Test;

public class GooglePayTest extends PaymentTestBase {

    @Test
    public void googlePlayPurchaseIsVerifiedConsumedAndReported() throws Exception {
        initPayments();
        // Without payNextPurchase the purchase is not paid, so leaving the buy screen ends in one
        // failure with code 5 and the order stays unpaid.
        Results left = pay("gems_100", "0.99");
        leaveBuyScreen();
        await(() -> left.count() == 1);
        assertEquals("[5 onIabPurchaseFinished: payFailure]", left.failures.toString());
        assertNull(order(0).paidWith);

        // Marks the next purchase as paid, so the second attempt succeeds.
        billing.payNextPurchase();
        Results paid = pay("gems_100", "0.99");
        leaveBuyScreen();
        await(() -> paid.count() == 1);
        assertEquals("[]", paid.failures.toString());
        PayResult result = paid.successes.get(0);
        // order(1) is the second order the server recorded, the one this attempt made.
        PayCalls.Order order = order(1);
        assertEquals(order.orderId, result.getOrderId());
        assertEquals(uid, result.getUid());
        assertEquals("gems_100", result.getProductId());
        assertEquals("0.99", result.getPrice());
        assertEquals("USD", result.getCurrencyType());
        assertEquals("game-ext", result.getExtension());
        assertEquals("1", result.getPayType());
        assertTrue(result.isSend());
        assertEquals("google", order.paidWith);
        // The purchase was consumed, so billing owns nothing, and its entry in the pay-info cache
        // is gone.
        assertTrue(billing.ownedSkus().isEmpty());
        assertNull(PayInfoCache.getInstance().getPayInfo(order.orderId));
    }

    @Test
    public void orderLeftUnverifiedIsVerifiedAtTheNextStart() throws Exception {
        initPayments();
        billing.payNextPurchase();
        Results results = pay("gems_500", "4.99");
        await(() -> billing.buyScreenOpen());
        String serverUrl = Constants.BASE_URL;
        // Pointing BASE_URL at an address where no server listens makes verification fail after
        // payment, so the order is kept in the stored cache.
        Constants.BASE_URL = "http://127.0.0.1:1/";
        leaveBuyScreen();
        await(() -> results.count() == 1);
        // The unreachable verification is reported as one failure with code 2 and an empty
        // message.
        assertEquals("[2 ]", results.failures.toString());
        String orderId = order(0).orderId;
        assertTrue(storedCache().contains(orderId));

        Constants.BASE_URL = serverUrl;
        // After a restart with the real url restored, init alone verifies the cached order: the
        // server marks it paid, the cache drops it, it is verified exactly once, and the game's
        // callback is not called again.
        newProcess();
        initPayments();
        await(() -> "google".equals(order(0).paidWith));
        await(() -> !storedCache().contains(orderId));
        assertEquals(1, server.requests("sdk.pay.google").size());
        assertEquals(1, results.count());
    }

    @Test
    public void aPayStateReplyWithAPercentSignStillOpensTheBuyScreen() throws Exception {
        initPayments();
        // The offer text contains a percent sign, and the reply must still let the buy screen
        // open.
        server.on("sdk.pay.getPayState", request -> new JSONObject().put("payState", "1").put("offer", "100% more gems"));
        pay("gems_100", "0.99");
        await(() -> billing.buyScreenOpen());
    }

    @Test
    public void withoutBillingPayFailsOnceWithItsMessage() throws Exception {
        // With Play services off before init, billing never starts and pay fails with code 4 and
        // the init-failed message.
        playServices(false);
        PaymentManager.getInstance().init(activity);
        Results results = pay("gems_100", "0.99");
        await(() -> results.count() == 1);
        assertEquals("[4 " + ResourceUtils.getString(activity, "com_veldatix_sdk_toast_google_init_failed") + "]", results.failures.toString());

        // Init succeeds with Play services on, then they are turned off, so pay fails with code 3
        // and the unavailable message and no buy screen opens.
        playServices(true);
        initPayments();
        playServices(false);
        Results again = pay("gems_100", "0.99");
        await(() -> again.count() == 1);
        assertEquals("[3 " + ResourceUtils.getString(activity, "com_veldatix_sdk_toast_google_play_service_unavailable") + "]", again.failures.toString());
        assertFalse(billing.buyScreenOpen());
    }

    private String storedCache() {
        // Reads the pay-info cache that the SDK stores in shared preferences, or an empty string
        // when none is stored.
        return activity.getSharedPreferences("data_sdk_preferences.xml", Context.MODE_PRIVATE).getString(PayInfoCache.PAY_INFO_CACHE, "");
    }
}
