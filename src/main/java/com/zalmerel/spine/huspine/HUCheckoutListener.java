package com.zalmerel.spine.huspine;

import java.util.Map;

/**
 * Display HU products in your App. The payment transcation can be triggered when user click a specific hu product
 */
public interface HUCheckoutListener {

	/**
	 * Called when the payment transcation has completed.
	 * @param userInfo payment result information
	 */
	public void onSuccess(Map userInfo);	
	
	/**
	 * Called when the payment transcation failed.
	 * @param userInfo extra information about the failure
	 * @param error the error code and reason
	 */
	public void onFailure(Map userInfo, HUError error);
	
}
