/*
 * Full-screen activity that shows one announcement URL in a web view framed by a close button and
 * a checkbox. onCreate reads the "url" extra and the menu controller's announcementListener, then
 * hands the web view to setContentView. The overridden setContentView wraps any content in the
 * "mispine_announce" layout and connects its controls to that listener, so the listener must be
 * set on MIMenuViewController before the activity starts.
 */
package com.zalmerel.spine.huspine;

import android.app.ActionBar;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zalmerel.spine.huvendor.MIUtils;

public class MIAnnouncementActivity extends Activity {
	LinearLayout navigationView;
	WebView webView;
	String originUrl;
	Button closeButton;
	MIAnnounceListener listener;
	CheckBox noAnnouceCB;
	
	@Override
	public void setContentView(int layoutResID) {
 	    // A layout ID is inflated and routed through the View overload, so it gets the same
 	    // wrapper.
 	    View view = View.inflate(this, layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        navigationView = (LinearLayout) View.inflate(MIAnnouncementActivity.this, MIUtils.getResourceIdByName(getPackageName(), "layout", "mispine_announce"), null);
        LinearLayout containerView = (LinearLayout) navigationView.findViewById(MIUtils.getResourceIdByName(getPackageName(), "id", "mispine_announce_container"));
        closeButton = (Button) navigationView.findViewById(MIUtils.getResourceIdByName(getPackageName(), "id", "mispine_announce_close_btn"));
        noAnnouceCB = (CheckBox) navigationView.findViewById(MIUtils.getResourceIdByName(getPackageName(), "id", "mispine_annouce_checkbox"));
        
        containerView.addView(view);
        
        closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// finish is called before onDissmiss, so the listener is told only after the
				// activity has been asked to close.
				MIAnnouncementActivity.this.finish();
				listener.onDissmiss();
			}
        });
        
        noAnnouceCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean flag) {
				listener.onNoTipToday(flag);
			}
        });
        
        // The wrapper goes to super, because calling this class's own override would run the
        // wrapping logic again.
        super.setContentView(navigationView);
        
        // The progress indicator shown before the announcement opened is hidden once content is in
        // place.
        MIMenuViewController.sharedManager().hideProgress();
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
  
		// requestFeature must run before any content is added, hence before super.onCreate and
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            ActionBar actionBar = getActionBar();
            if (actionBar != null)
            {
                actionBar.hide();
            }
        }
        originUrl = getIntent().getStringExtra("url");
        if (originUrl == null)
        {
            // A missing extra becomes an empty string, so Uri.parse gets a non-null input.
            originUrl = "";
        }
        
        listener = MIMenuViewController.sharedManager().announcementListener;
        
        Uri.Builder builder = Uri.parse(originUrl).buildUpon();
		webView = new MIWebView(MIAnnouncementActivity.this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		setContentView(webView);
		
		webView.loadUrl(builder.build().toString());

    }
 
}
