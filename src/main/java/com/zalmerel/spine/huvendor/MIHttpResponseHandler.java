package com.zalmerel.spine.huvendor;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the response body, parsed to a map, to the result handler, and a failure to its
 * onFailure. A request cached under cacheKey is cleared once the server has answered.
 */
public class MIHttpResponseHandler extends AsyncHttpResponseHandler {

	private final MIResultHandler resultHandler;
	private final String cacheKey;

	public MIHttpResponseHandler(MIResultHandler resultHandler, String cacheKey) {
		this.resultHandler = resultHandler;
		this.cacheKey = cacheKey;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		answered();
		// A missing body becomes "", which fails as JSON and reaches onFailure.
		String body = responseBody == null ? "" : new String(responseBody);
		try {
			resultHandler.onSuccess(MIJsonHelper.toMap(new JSONObject(body)), null);
		} catch (JSONException e) {
			// A body that is not a JSON object goes to onFailure as raw text.
			resultHandler.onFailure(body, e);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// A status of 0 means no HTTP answer arrived, so the cached request stays in storage. Any
		// server status, error or not, clears it.
		if (statusCode > 0) {
			answered();
		}
		resultHandler.onFailure(responseBody == null ? null : new String(responseBody), error);
	}

	private void answered() {
		if (cacheKey != null) {
			MIStorage.sharedManager().cache(cacheKey, null);
		}
	}
}
