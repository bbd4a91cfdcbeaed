/*
 * Stand-in for Google Play's in-app billing helper, which is not served here. Setup succeeds,
 * the inventory holds no SKU details and no purchases, consuming succeeds, and a purchase flow
 * answers unpaid: it finishes as cancelled by the user. Only a test's own call to
 * answerPaidForTests(true) makes the flow answer with a purchase.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.UUID;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static boolean answerPaid = false;

	public boolean mSetupDone = false;

	private final Context mContext;

	/**
	 * Ignores the key; the real helper verifies purchase signatures with it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		mContext = context;
	}

	public static void answerPaidForTests(boolean paid) {
		answerPaid = paid;
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Answers at once on the caller's thread; the real helper answers after binding the billing
	 * service.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		mSetupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
				new Inventory());
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (!answerPaid) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return;
		}
		Purchase purchase = new Purchase(sku, UUID.randomUUID().toString(), System.currentTimeMillis(), extraData,
				UUID.randomUUID().toString(), mContext.getPackageName());
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
	}

	/** Every flow answers at once, so no result is ever left for an activity to hand back. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Nothing runs in the background, so there is no async operation to end. */
	public void flagEndAsync() {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
}
