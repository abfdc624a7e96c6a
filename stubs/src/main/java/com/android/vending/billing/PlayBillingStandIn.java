// Stand-in for Google Play's in-app billing service (the Play Store app, not here): a binder that
// a test binds for the intent PlayBillingStandIn.bindIntent(). Its buy screen is left by the player
// without paying, and nobody owns anything, unless the test itself calls payNextPurchase(): then
// the screen ends with a purchase, signed as Play signs it (SHA1withRSA) with the key whose public
// half is the example game's google_pay_public_key, and owned until it is consumed.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingStandIn extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PLAY_STORE = "com.android.vending";

    private static final String SIGNING_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAMNBJKHUo1A5Cd9mVonp1uxEy0EvVWXe8jVTR1wv0q8bogVrJg8b8cU0i/o0wr2X2DjZXHcrznig2Ho9OmIZU5+W8QR60qvz6dTLqMHBMcF9KBHrLAcRY8gsou6CgWs2nLlpfSLC4YxggietOzThXr6UPVM0Fz/3QbnzqwftoIIpAgMBAAECgYBcSjFHcNuUsrEw8A1deLMG0GmGMRpbYWr4u5lSQKSD8jq99uxxXdMEVJcJN+EIfnpMPKlRBtq798L63G/5KGF2jRkNVYg0Wb1QxBph97KHHsy69CWLnsro7dmt9nf/ODUjIN+h05bhgmG2wgI+oKxtywL5k6BmXacioUHb9fzA1QJBAOSYnYLBpmurUNmk5YukRMuXuXWakZp8mXxeZ/K4CIl4SivyJShMWIarai++OhCaMHQi1HOCmcsd6twKLcGDJScCQQDaqU4dHmLC1PPhZQFW7XxJNG7lxnvdzfADzi8TXpkcZFjYJsgO65qY9oonwWKwWM1/+Fe1DWOamFC0Z4Nw29AvAkBLLYm3g9ooVKn9Ocan+vkI/7flXlT+OnX7ucxzvWRJWX8DHtpre1gtydfdJbFQ3nSK7R1zc4MCkq83eD1+A5RHAkEAjg9E0qI1I8NalusaTbGI97569glX3Ci5cJ958imZa9q95eB8RUVIcWxrIZ0AUvW+vQ9JXDVQqtWeSTafLKmCvQJAL44plRYGVsCMsdrAd0iPHpWyKQhkYMRtLh+mcG3q73mWV+DgER3jXWEEslXJMS8D8bxIKdaIxrjwMznr7v44xw==";

    private final Context context;
    private boolean paysNext;
    private String screenSku;
    private String screenPayload;
    /** by purchase token: the purchase data and its signature */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private int orders;

    public PlayBillingStandIn(Context context) {
        this.context = context;
    }

    public static Intent bindIntent() {
        return new Intent(BIND_ACTION).setPackage(PLAY_STORE);
    }

    /**
     * The player pays on the next buy screen.
     */
    public synchronized void payNextPurchase() {
        paysNext = true;
    }

    /**
     * Whether Play's buy screen is open (getBuyIntent was asked and the screen not closed yet).
     */
    public synchronized boolean buyScreenOpen() {
        return screenSku != null;
    }

    /**
     * The player leaves the buy screen: the result the screen gives the activity that started it.
     */
    public synchronized Instrumentation.ActivityResult closeBuyScreen() throws Exception {
        String sku = screenSku;
        String payload = screenPayload;
        screenSku = null;
        screenPayload = null;
        Intent data = new Intent();
        if (sku == null || !paysNext) {
            data.putExtra("RESPONSE_CODE", 1);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        paysNext = false;
        orders++;
        String token = "token-" + orders + "-" + System.nanoTime();
        JSONObject purchase = new JSONObject()
                .put("orderId", "GPA.0000-" + orders)
                .put("packageName", context.getPackageName())
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", payload)
                .put("purchaseToken", token);
        String json = purchase.toString();
        String signature = sign(json);
        owned.put(token, new String[]{json, signature});
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", json);
        data.putExtra("INAPP_DATA_SIGNATURE", signature);
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    /**
     * The product ids of what the user owns (bought and not consumed).
     */
    public synchronized ArrayList<String> ownedSkus() throws JSONException {
        ArrayList<String> skus = new ArrayList<>();
        for (String[] item : owned.values()) {
            skus.add(new JSONObject(item[0]).getString("productId"));
        }
        return skus;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        try {
            if (ownedSkus().contains(sku)) {
                bundle.putInt("RESPONSE_CODE", 7);
                return bundle;
            }
        } catch (JSONException e) {
            bundle.putInt("RESPONSE_CODE", 6);
            return bundle;
        }
        screenSku = sku;
        screenPayload = developerPayload;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(PLAY_STORE);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        try {
            skus.addAll(ownedSkus());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (String[] item : owned.values()) {
            data.add(item[0]);
            signatures.add(item[1]);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }

    private static String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(SIGNING_KEY, Base64.DEFAULT))));
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
