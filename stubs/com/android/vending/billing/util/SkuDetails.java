/*
 * Stand-in for Google Play's in-app billing SKU details: a product's store price and currency.
 */
package com.android.vending.billing.util;

public class SkuDetails {
	private final String mPrice;
	private final String mCurrency;

	public SkuDetails(String price, String currency) {
		mPrice = price;
		mCurrency = currency;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getCurrency() {
		return mCurrency;
	}
}
