package com.zalmerel.spine.huspine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * WebView for the SDK's pages, with JavaScript on so that they can call window.android.
 */
class MIWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public MIWebView(Context context) {
		super(context);
		// Without this the pages' scripts do not run and cannot reach window.android.
		getSettings().setJavaScriptEnabled(true);
	}
}
