/*
 * Hosts a full-screen web page inside a custom navigation bar and reports the page's outcome
 * through a result Intent and an optional MIWebListener. onCreate builds the service domain from
 * MIModelController, copies the HTTP client's cookies for that host into the WebView, appends the
 * app environment as query parameters to the requested URL (or the landing page) and loads it. A
 * page replies either by navigating to the mibridgebetweennativeandjs scheme, which copies WebView
 * cookies back into the HTTP client's store, or by calling anResult on the injected bridge. Back,
 * the left bar button and any menu item all end the screen as a cancellation with code 405.
 */
package com.zalmerel.spine.huspine;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.PersistentCookieStore;
import com.zalmerel.spine.huvendor.MIHTTPRequestManager;
import com.zalmerel.spine.huvendor.MIJsonHelper;
import com.zalmerel.spine.huvendor.MIModelController;
import com.zalmerel.spine.huvendor.MIStorage;
import com.zalmerel.spine.huvendor.MIUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class MIWebViewActivity extends Activity {

	WebView webView;

	CookieManager cookieManager;
	
	Intent iResult;
	
	LinearLayout navigationView;

	Button leftButton;

	Button rightButton;

	TextView titleLabel;
	
	/**
	 * Page requested through the "url" extra, or the landing page when none is given; with
	 * landingUrl it decides which origins the bridge answers.
	 */
	String originUrl;

	/**
	 * Always the domain followed by /landing/.
	 */
	String landingUrl;

	// The page shown, set on the UI thread as each page starts, for the bridge to check.
	volatile String pageUrl;

	@Override
	public void setTitle(CharSequence title) {
		// Writes into the custom bar's label rather than the window title, so it works only after
		// setContentView has set titleLabel.
		titleLabel.setText(title);
	}

    @Override
    public void setContentView(int layoutResID) {
        // Inflates without a parent so the view can be wrapped by setContentView(View).
        View view = View.inflate(this, layoutResID, null);
        setContentView(view);
    }

    
    @Override
    public void setContentView(View view) {
    	// Every content view is wrapped in the mispine_navigation_controller layout and placed in
    	// mispine_container; the bar's buttons and title are bound here, with resource ids looked
    	// up by name at run time.
    	navigationView = (LinearLayout) View.inflate(this,
                MIUtils.getResourceIdByName(getPackageName(), "layout", "mispine_navigation_controller"), null);
    	LinearLayout containerView = (LinearLayout) navigationView.findViewById(MIUtils.getResourceIdByName(getPackageName(), "id", "mispine_container"));
        leftButton = (Button) navigationView.findViewById(MIUtils.getResourceIdByName(getPackageName(), "id", "mispine_button_left"));
        rightButton = (Button) navigationView.findViewById(MIUtils.getResourceIdByName(getPackageName(), "id", "mispine_button_right"));
        titleLabel = (TextView) navigationView.findViewById(MIUtils.getResourceIdByName(getPackageName(), "id", "mispine_titleLabel"));
    	
        containerView.addView(view);
        
        leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Acts as cancel, with the same extras and listener call as the Back key.
				iResult.putExtra("success", false);
				iResult.putExtra("code", 405);
				if(webListener != null) {
					webListener.onFailure(null);
				}
		        finish();
			}
		});
        
        rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Do nothing
			}
		});
        
        super.setContentView(navigationView);
    }
    

    
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi", "JavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must run before any content is set, or the window rejects the feature request.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        		// Hide the Action Bar
        		ActionBar actionBar = getActionBar();
        		if (actionBar != null) {
        			actionBar.hide();	
        		}
        		
            }
        }

		// Default result, returned if the screen closes before any other outcome is recorded;
		// later paths overwrite success and code on this same iResult.
		iResult = new Intent();

		iResult.putExtra("success", false);
		iResult.putExtra("code", 201);
		setResult(8964, iResult);
		
		MIModelController modelController = new MIModelController();
		final String scheme = modelController.scheme(false);
		final String domain = scheme + modelController.domain(false);
		final Uri iuri = Uri.parse(domain);
		final String host = iuri.getHost();
		String url = domain + "/landing/";

		webView = new MIWebView(this);

	    // Pages call back through window.android.anResult; only pages on the origin of the page
	    // opened or of the landing page are answered (see trusted).
	    webView.addJavascriptInterface(new MIJavaScript(), "android");
	    
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				boolean result = false;
				MIUtils.log("HUSpine","shouldOverrideUrlLoading");
				// Navigating to this scheme hands the page's session back: the WebView's cookies
				// for domain replace everything in the HTTP client's store, then the page's
				// anResult is called with an empty string and the navigation is consumed.
				if (uri.getScheme().equals("mibridgebetweennativeandjs")) {
					String cookieString;
					PersistentCookieStore cookies = (PersistentCookieStore) MIHTTPRequestManager
							.sharedManager().getHttpContext()
							.getAttribute("http.cookie-store");
					if (cookies != null) {
						cookieManager = CookieManager.getInstance();
						cookieString = cookieManager.getCookie(domain);
						if (cookieString != null && !cookieString.equals("")) {
							// e.g. "a=1; b=x=y" gives names a and b with values 1 and x=y;
							// whitespace is stripped from names.
							String[] cookie = cookieString.split(";");
							cookies.clear();
							for (int i = 0; i < cookie.length; i++) {
								// Split only at the first '=' so values may contain '=' or be empty
								String[] nvp = cookie[i].split("=", 2);
								String cookieName = nvp[0].replaceAll("\\s+", "");
								BasicClientCookie c = new BasicClientCookie(
										cookieName, nvp.length > 1 ? nvp[1] : "");
								c.setVersion(0);
								c.setSecure(false);
								c.setPath("/");
								c.setDomain(host);
								// Each copied cookie expires one month from now.
								Calendar c1 = Calendar.getInstance();
								c1.add(Calendar.MONTH, 1);
								c.setExpiryDate(c1.getTime());
								cookies.addCookie(c);
							}
						}
					} else {
						MIUtils.log("HUSpine", "cookies is null");
					}
					webView.loadUrl("javascript:anResult(\"\")");
					result = true;
				} else {
					// For ordinary navigations the bar title becomes the target host and the
					// WebView loads the URL itself, since result stays false.
					try {
						Activity a = (Activity) view.getContext();
						a.setTitle(uri.getHost());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageUrl = url;
			}

			@Override
	        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	            // Any certificate error aborts the load instead of proceeding.
	            handler.cancel();
	        }
			
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(MIWebViewActivity.this, "Oh no! " + description,
						Toast.LENGTH_SHORT).show();
			}

		});

		setContentView(webView);

		HttpContext httpContext = MIHTTPRequestManager.sharedManager()
				.getHttpContext();
		PersistentCookieStore cookies = (PersistentCookieStore) httpContext
				.getAttribute("http.cookie-store");

		if (cookies != null) {

			CookieSyncManager.createInstance(this);

			cookieManager = CookieManager.getInstance();
			
			// On Honeycomb and below the WebView's existing cookies are kept and only the client's
			// count is logged; above it they are cleared so only the client's cookies remain.
			if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
				MIUtils.log("cookieString", "cookie count: " + cookies.getCookies().size());
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				cookieManager.removeAllCookie();
			}

			cookieManager.setAcceptCookie(true);

			// Copy the HTTP client's cookies for this host into the WebView
			for (Cookie cookie : cookies.getCookies()) {
				String cookieString = cookie.getName() + "=" + cookie.getValue();
				// Only cookies whose domain equals host exactly are copied; a cookie stored for a
				// different domain string, even a parent domain, is skipped.
				if (cookie.getDomain().equals(host)) {
					MIUtils.log("cookie kv ~~" + cookie.getName(), "(value hidden)");
					cookieManager.setCookie(domain, cookieString);
				}
			}

			CookieSyncManager.getInstance().sync();

			String webViewCookies = cookieManager.getCookie(domain);
			if (webViewCookies != null) {
			}
		} else {
			MIUtils.log("HUSpine", "cookies is null");
		}

		Intent intent = this.getIntent();
		originUrl = intent.getStringExtra("url");
		if (originUrl == null) {
			originUrl = url;
		}
		landingUrl = url;

		// Read once here; when set, outcomes go to this listener, otherwise into iResult.
		webListener = MIMenuViewController.sharedManager().webListener;
		
		Uri.Builder builder = Uri.parse(originUrl).buildUpon();
		Iterator it = MIUtils.fetchAppEnvironment().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			builder.appendQueryParameter((String) pairs.getKey(), (String) pairs.getValue());
			it.remove();
		}

		// Set before loading so the bridge has a page to check even before onPageStarted fires.
		pageUrl = builder.build().toString();
		webView.loadUrl(pageUrl);
		MIUtils.log("HUSpine", "shouldOverrideUrlLoading" + pageUrl);
		
		MIMenuViewController.sharedManager().hideProgress();
	}
	
	MIWebListener webListener;

	boolean trusted(String page) {
		// True when page shares scheme and authority with originUrl or landingUrl; the path and
		// query are ignored.
		String origin = origin(page);
		return origin.equals(origin(originUrl)) || origin.equals(origin(landingUrl));
	}

	static String origin(String url) {
		Uri uri = Uri.parse(url == null ? "" : url);
		return uri.getScheme() + "://" + uri.getAuthority();
	}
	
	class MIJavaScript {

		@JavascriptInterface
		public void anResult(String response) {
			// Calls from pages on other origins are ignored and leave the result unchanged.
			if (!trusted(pageUrl)) {
				return;
			}
			// success is set before parsing; a JSON error sets it back to false with code 504.
			iResult.putExtra("success", true);
			try {
				iResult.putExtra("code", 200);
				// response must be a JSON object, e.g. {"order":"1"}; its map goes to the listener
				// wrapped with success true, or into the "result" extra when there is no listener.
				JSONObject json = new JSONObject(response);
				Map res = MIJsonHelper.toMap(json);
				if(webListener != null) {
					Map result = new HashMap();
					result.put("success", true);
					result.put("result", new HashMap(res));
					webListener.onSuccess(result);
				} else {
					iResult.putExtra("result", new HashMap(res));
				}
			} catch (JSONException e) {
				iResult.putExtra("success", false);
				iResult.putExtra("code", 504);
				MIUtils.log("HUSpine", e.getMessage());
				if(webListener != null) {
					webListener.onFailure(response);
				} else {
					String alertTitle = MIUtils.translateMessage("Alert");
					String msg = MIUtils.translateMessage("Payment failed! Please contact us");
					String okBtn = MIUtils.translateMessage("OK");
					// The bridge runs on its own thread, so the alert is shown on the UI thread, and
					// the screen finishes once it is dismissed.
					final AlertDialog.Builder builder = new AlertDialog.Builder(MIWebViewActivity.this).setTitle(alertTitle)
							.setMessage(msg);
					int id = MIUtils.getResourceIdByName(MIStorage.sharedManager().context.getPackageName(), "drawable", "mispine_icon_default_small");
					builder.setIcon(id).setNegativeButton(okBtn, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							builder.show();
						}
					});
					// Returns without finishing so the alert stays up; the dismiss listener
					// finishes instead.
					return;
				}
				
			}
			// Reached after success, or after a JSON error already reported to the listener.
			finish();
		}

	};

	
	// "Back" button pressed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels with code 405 and tells the listener, instead of navigating back within the
		// WebView.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			iResult.putExtra("success", false);
			iResult.putExtra("code", 405);
			if(webListener != null) {
				webListener.onFailure(null);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item selection cancels the screen with code 405, like Back.
		iResult.putExtra("success", false);
		iResult.putExtra("code", 405);
		if(webListener != null) {
			webListener.onFailure(null);
		}
		finish();
        return true;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
