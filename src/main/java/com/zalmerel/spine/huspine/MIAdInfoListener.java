/*
 * Callback pair telling whether HUSpine.initAdInfo stored the advertising ID.
 */
package com.zalmerel.spine.huspine;

public interface MIAdInfoListener {
	void onSuccess();
	void onFailure();
}
