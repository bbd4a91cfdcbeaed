package com.zalmerel.spine.huvendor;

import java.util.HashMap;

/**
 * Receives the outcome of a backend request: the answer's body as a map, or the failure.
 */
public interface MIResultHandler {
	/**
	 * MIHttpResponseHandler always passes null as error here.
	 */
	public void onSuccess(HashMap result, Throwable error);

	public void onFailure(Object result, Throwable error);
}
