/*
 * Builds server calls for products: GET requests for the payment channel list and the product
 * index, and a POST that creates a product record. Each call wraps the caller's MIResultHandler in
 * an MIHttpResponseHandler and sends through the shared MIHTTPRequestManager, so results arrive
 * asynchronously and the boolean return only reports whether a request was sent.
 */
package com.zalmerel.spine.huspine;

import com.loopj.android.http.RequestParams;
import com.zalmerel.spine.huvendor.MIHTTPRequestManager;
import com.zalmerel.spine.huvendor.MIHttpResponseHandler;
import com.zalmerel.spine.huvendor.MIModelController;
import com.zalmerel.spine.huvendor.MIResultHandler;
import com.zalmerel.spine.huvendor.MIStorage;
import com.zalmerel.spine.huvendor.MIUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

class MIProductsController extends MIModelController {

	//聚合
	public boolean channels(Map params, MIResultHandler resultHandler){
		HashMap envParams = MIUtils.fetchAppEnvironment();
		envParams.putAll(params);
		RequestParams request = new RequestParams(params);
		String url = fullURL("/i/channels/payment.json", false);
		MIHttpResponseHandler handler = new MIHttpResponseHandler(resultHandler, null);
		MIHTTPRequestManager.sharedManager().get(url, request, handler);
		return true;
	}

	//一覧
	public boolean index(Map params, MIResultHandler resultHandler) {
		HashMap envParams = MIUtils.fetchAppEnvironment();
		envParams.putAll(params);
		RequestParams request = new RequestParams(params);
		String url = fullURL("/i/products.json", false);
		MIHttpResponseHandler handler = new MIHttpResponseHandler(resultHandler, null);
		MIHTTPRequestManager.sharedManager().get(url, request, handler);
		return true;
	}

	//作成
	public boolean create(Map params, MIResultHandler resultHandler, boolean queue) {
		// Stays false when the merged params cannot be turned into a request body, in which case
		// nothing is sent.
		boolean result = false;
		HashMap envParams = MIUtils.fetchAppEnvironment();
		// Caller params are put after the app environment, so a key present in both takes the
		// caller's value.
		envParams.putAll(params);
		StringEntity entity = MIUtils.MapToEntity(envParams);
		if (entity != null) {
			String url = fullURL("/products.json", false);
			MIHttpResponseHandler handler;
			// With queue, the request's url, method and params are stored under a random key
			// marked ongoing, and the same key is passed to the response handler.
			if (queue) {
				String cacheKey = MIUtils.randomId();
				handler = new MIHttpResponseHandler(resultHandler, cacheKey);
				HashMap properties = new HashMap();
				properties.put("ongoing", true);
				properties.put("url",url);
				properties.put("method","post");
				properties.put("params",params);
				MIStorage.sharedManager().cache(cacheKey,properties);
			} else {
				handler = new MIHttpResponseHandler(resultHandler, null);
			}
			MIHTTPRequestManager.sharedManager().post(null, url, entity, null, handler);
			result = true;
		}
		return result;
	}

}
