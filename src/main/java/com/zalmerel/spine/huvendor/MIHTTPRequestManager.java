package com.zalmerel.spine.huvendor;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

/**
 * The one HTTP client of the SDK; its cookies are kept in a PersistentCookieStore, which the web
 * view activity shares through the client's http context.
 */
public class MIHTTPRequestManager extends AsyncHttpClient {

	private static MIHTTPRequestManager requestManager = null;

	public static MIHTTPRequestManager sharedManager() {
		// Built on first use from MIStorage's context, so MIStorage.setContext must come before
		// the first call. Later calls reuse the same client and cookie store.
		if (requestManager == null) {
			requestManager = new MIHTTPRequestManager();
			requestManager.setCookieStore(new PersistentCookieStore(MIStorage.sharedManager().context));
		}
		return requestManager;
	}
}
