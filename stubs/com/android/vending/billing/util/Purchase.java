/*
 * Stand-in for Google Play's in-app billing purchase: what the store hands back for a paid SKU.
 */
package com.android.vending.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mSku;
	private final String mOrderId;
	private final long mPurchaseTime;
	private final String mDeveloperPayload;
	private final String mToken;
	private final String mPackageName;

	public Purchase(String sku, String orderId, long purchaseTime, String developerPayload, String token,
			String packageName) {
		mSku = sku;
		mOrderId = orderId;
		mPurchaseTime = purchaseTime;
		mDeveloperPayload = developerPayload;
		mToken = token;
		mPackageName = packageName;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	/** 0: purchased. */
	public int getPurchaseState() {
		return 0;
	}

	public long getPurchaseTime() {
		return mPurchaseTime;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	/** The stand-in store signs nothing. */
	public String getSignature() {
		return "";
	}

	public String getPackageName() {
		return mPackageName;
	}

	/**
	 * Builds the purchase JSON from its fields each time it is called, whereas Google Play's
	 * billing sample Purchase returns the JSON string it was constructed from.
	 */
	public String getOriginalJson() {
		try {
			return new JSONObject().put("orderId", mOrderId).put("packageName", mPackageName)
					.put("productId", mSku).put("purchaseTime", mPurchaseTime).put("purchaseState", 0)
					.put("developerPayload", mDeveloperPayload).put("purchaseToken", mToken).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
