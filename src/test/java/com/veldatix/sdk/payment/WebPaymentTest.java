/*
 * Covers the web payment path, taken once the game's thirdpartyPay setting is "1": pay opens a
 * dialog whose WebView loads the server's pay page for the new order. The test pays by fetching
 * that page itself over HTTP, GET for the form and then POST to mark the order paid, and closing
 * the dialog reports the result. A second order closed unpaid reports failure 6.
 */
package com.veldatix.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.webkit.WebView;

import com.veldatix.sdk.server.PayCalls;
import com.veldatix.sdk.ygbusinesslibs.payment.PaymentManager;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayResult;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebPaymentTest extends PaymentTestBase {

    @Test
    public void webPaymentReportsWhatWasPaidOnThePage() throws Exception {
        // Set before init and pay so the game is configured for web payment from the start.
        server.game.thirdpartyPay = "1";
        PaymentManager.getInstance().init(activity);
        Results paid = pay("gems_100", "0.99");
        Fragment dialog = shown("WebPaymentDialog");
        PayCalls.Order order = order(0);
        // The loaded URL carries the order id the server issued, which ties the page to order 0.
        String payUrl = shadowOf((WebView) view(dialog, "webview")).getLastLoadedUrl();
        assertEquals(server.url() + "pay?order=" + order.orderId, payUrl);
        // The player pays on the page that the WebView shows, then closes the dialog.
        assertTrue(open(payUrl, "GET").contains("<form method=\"post\""));
        assertTrue(open(payUrl, "POST").contains("is paid"));
        view(dialog, "close").performClick();
        await(() -> paid.count() == 1);
        assertEquals("[]", paid.failures.toString());
        PayResult result = paid.successes.get(0);
        assertEquals(order.orderId, result.getOrderId());
        assertEquals("2", result.getPayType());
        assertEquals("0.99", result.getPrice());
        assertEquals("game-ext", result.getExtension());
        // Price and extension are the values passed to pay in PaymentTestBase, returned unchanged
        // in the result.
        assertTrue(result.isSend());

        Results left = pay("gems_100", "0.99");
        Fragment second = shown("WebPaymentDialog");
        view(second, "close").performClick();
        await(() -> left.count() == 1);
        assertEquals("[6 order is not paid]", left.failures.toString());
    }

    private android.view.View view(Fragment fragment, String id) {
        return fragment.getView().findViewById(ResourceUtils.getWidgetId(activity, id));
    }

    /**
     * Returns the whole response body as UTF-8 text; getInputStream throws on an error status,
     * which fails the test.
     */
    private static String open(String url, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns the number of bytes it actually filled, possibly fewer than 4096, and
            // -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
