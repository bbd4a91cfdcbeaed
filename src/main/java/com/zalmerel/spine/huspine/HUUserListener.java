package com.zalmerel.spine.huspine;

import java.util.Map;

/**
 * Listener for the sign in result
 */
public interface HUUserListener {
	
	/**
	 * Called on sign-in success with result parameters.
	 */
	public void onSuccess(Map params);
}
