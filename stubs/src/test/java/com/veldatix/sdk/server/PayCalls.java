// Part of the SDK server stand-in: the payment calls (pay state, orders, Google Play purchase
// verification, order query) and the web payment page at each order's pay_url.
package com.veldatix.sdk.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class PayCalls {

    /**
     * The game's Google Play licence key (the public half of the key Play signs purchases with),
     * as the game registered it with the server; the example game's google_pay_public_key.
     */
    public static final String GOOGLE_PLAY_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDQSSh1KNQOQnfZlaJ6dbsRMtBL1Vl3vI1U0dcL9KvG6IFayYPG/HFNIv6NMK9l9g42Vx3K854oNh6PTpiGVOflvEEetKr8+nUy6jBwTHBfSgR6ywHEWPILKLugoFrNpy5aX0iwuGMYIInrTs04V6+lD1TNBc/90G586sH7aCCKQIDAQAB";

    /**
     * An order the server created for a player.
     */
    public static class Order {
        public final String orderId;
        public final String uid;
        public final String productId;
        public final String price;
        public final String currency;
        public final String extension;
        /** "google" or "web" once paid, null before */
        public String paidWith;
        /** the Google Play purchase token that paid it */
        public String purchaseToken;
        /** whether the item was delivered to the player */
        public boolean delivered;

        Order(String orderId, String uid, String productId, String price, String currency, String extension) {
            this.orderId = orderId;
            this.uid = uid;
            this.productId = productId;
            this.price = price;
            this.currency = currency;
            this.extension = extension;
        }
    }

    private static final Map<SdkServer, Map<String, Order>> ORDERS = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The orders of that server, in the order they were created.
     */
    public static List<Order> orders(SdkServer server) {
        Map<String, Order> orders = ORDERS.get(server);
        synchronized (orders) {
            return new ArrayList<>(orders.values());
        }
    }

    static void register(final SdkServer server) {
        final Map<String, Order> orders = new LinkedHashMap<>();
        ORDERS.put(server, orders);

        // Web payment ("2") when the game has third-party payment open, else Google Play ("1").
        server.on("sdk.pay.getPayState", request -> {
            SdkServer.require(request, "uid", "productId", "price");
            player(server, request);
            return new JSONObject().put("payState", "1".equals(server.game.thirdpartyPay) ? "2" : "1");
        });
        server.on("sdk.pay.getOrder", request -> {
            SdkServer.require(request, "uid", "productId", "price", "currencytype");
            player(server, request);
            Order order;
            synchronized (orders) {
                order = new Order(String.format("VT%08d", orders.size() + 1), request.data.getString("uid"),
                        request.data.getString("productId"), request.data.getString("price"),
                        request.data.getString("currencytype"), request.form.get("extension"));
                orders.put(order.orderId, order);
            }
            return new JSONObject().put("order_id", order.orderId).put("pay_url", server.url() + "pay?order=" + order.orderId);
        });
        // The purchase is checked against the game's licence key; its developer payload names the
        // order, which must be the player's, for that product and price.
        server.on("sdk.pay.google", request -> {
            SdkServer.require(request, "uid", "price");
            String callbackInfo = request.form.get("callbackInfo");
            if (callbackInfo == null || callbackInfo.isEmpty()) {
                throw new SdkServer.Failure("callbackInfo is empty");
            }
            JSONObject info = new JSONObject(callbackInfo);
            JSONObject purchase = info.getJSONObject("inapp_purchase_data");
            if (!signedByPlay(purchase.toString(), info.optString("inapp_data_signature"))) {
                throw new SdkServer.Failure("purchase signature is not valid");
            }
            if (purchase.optInt("purchaseState", -1) != 0) {
                throw new SdkServer.Failure("purchase is not paid");
            }
            synchronized (orders) {
                Order order = orders.get(purchase.optString("developerPayload"));
                if (order == null || !order.uid.equals(request.data.getString("uid"))) {
                    throw new SdkServer.Failure("no such order");
                }
                if (!order.productId.equals(purchase.optString("productId")) || !order.price.equals(request.data.getString("price"))) {
                    throw new SdkServer.Failure("purchase does not match the order");
                }
                String token = purchase.optString("purchaseToken");
                if (order.paidWith != null && !token.equals(order.purchaseToken)) {
                    throw new SdkServer.Failure("order is already paid");
                }
                order.paidWith = "google";
                order.purchaseToken = token;
                order.delivered = true;
                return new JSONObject().put("isSend", 1);
            }
        });
        server.on("sdk.pay.query", request -> {
            SdkServer.require(request, "uid", "orderId");
            synchronized (orders) {
                Order order = orders.get(request.data.getString("orderId"));
                if (order == null || !order.uid.equals(request.data.getString("uid"))) {
                    throw new SdkServer.Failure("no such order");
                }
                if (order.paidWith == null) {
                    throw new SdkServer.Failure("order is not paid");
                }
                return new JSONObject().put("isSend", order.delivered ? 1 : 0);
            }
        });
        // The page at pay_url: GET shows the order with a pay button, whose POST pays it.
        server.page("/pay", (method, query) -> {
            synchronized (orders) {
                Order order = orders.get(query.get("order"));
                if (order == null) {
                    return "<html><body><p>No such order.</p></body></html>";
                }
                if ("POST".equals(method) && order.paidWith == null) {
                    order.paidWith = "web";
                    order.delivered = true;
                }
                if (order.paidWith != null) {
                    return "<html><body><p>Order " + order.orderId + " is paid. You can close this page.</p></body></html>";
                }
                return "<html><body><p>Order " + order.orderId + ": " + order.productId + ", " + order.price + " " + order.currency + "</p>"
                        + "<form method=\"post\" action=\"/pay?order=" + order.orderId + "\"><button type=\"submit\">Pay</button></form>"
                        + "</body></html>";
            }
        });
    }

    private static void player(SdkServer server, SdkServer.Request request) throws Exception {
        if (server.accounts.byUid(request.data.getString("uid")) == null) {
            throw new SdkServer.Failure("no such user");
        }
    }

    private static boolean signedByPlay(String data, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(GOOGLE_PLAY_KEY)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            check.update(data.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }
}
