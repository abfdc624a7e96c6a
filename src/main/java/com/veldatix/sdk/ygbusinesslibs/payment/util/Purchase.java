/*
 * Parses the purchase JSON once, in the constructor, and keeps the exact signed text and its
 * signature next to the order id, product id, payload and token read from it, so both can be
 * passed on unchanged.
 */
package com.veldatix.sdk.ygbusinesslibs.payment.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔Google Play内购：Play返回的购买数据（原样保留）及其签名
 */
public class Purchase {

	String mOrderId;
	String mSku;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		// optString yields an empty string for a missing key, so these fields are never null after
		// construction.
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// token wins over purchaseToken: {"purchaseToken":"t1"} gives t1, and a JSON with neither
		// key gives an empty string.
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	/**
	 * launchPurchaseFlow的extraData，原样带回
	 */
	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	/**
	 * Play签名的购买数据原文
	 */
	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
