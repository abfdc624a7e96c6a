/*
 * Keeps the owned purchases keyed by product id; getAllOwnedSkus lists the ids in the order each
 * was first added.
 */
package com.veldatix.sdk.ygbusinesslibs.payment.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * queryInventoryAsync的结果：用户拥有（已购买未消耗）的商品
 */
public class Inventory {

	Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	Inventory() {
	}

	/**
	 * 返回该商品的购买信息，未拥有时为null
	 */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	/**
	 * 所有已拥有商品的productId，顺序固定
	 */
	public List<String> getAllOwnedSkus() {
		// Returns a new list each time, so a caller may change it without touching the map.
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	void addPurchase(Purchase p) {
		// A purchase whose product id is already there replaces the earlier one and keeps that
		// id's original position in the order.
		mPurchaseMap.put(p.getSku(), p);
	}
}
