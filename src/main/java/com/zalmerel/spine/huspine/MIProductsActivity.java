/*
 * Lists purchasable products in a screen with its own title bar and lets the user buy one.
 * onCreate asks HUSpine for the product list and shows a progress view until the callback fills
 * the list; tapping an item starts checkout for that product's identifier. The processing flag is
 * shared by both paths: while it is true the list is hidden and further taps are ignored, so only
 * one request runs at a time. Each product and checkout result is also forwarded to the listeners
 * held by MIMenuViewController.
 */
package com.zalmerel.spine.huspine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalmerel.spine.huvendor.MIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MIProductsActivity extends Activity {
	String TAG = "MIProductsActivity";
	
	LinearLayout navigationView;
	Button leftButton;
	Button rightButton;
	TextView titleLabel;
	
	/**
	 * Must come after setContentView, which is where titleLabel is assigned.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleLabel.setText(title);
	}
	
	/**
	 * Routes layout ids through the View overload so the same navigation frame wraps them.
	 */
	@Override
	public void setContentView(int layoutResID) {
		View view = View.inflate(this, layoutResID, null);
		setContentView(view);
	}

	/**
	 * Wraps any content in the navigation layout: the given view goes into its container, the left
	 * button finishes the activity, the right button gets an empty handler, and the frame becomes
	 * the real content view.
	 */
	@Override
    public void setContentView(View view) {
		navigationView = (LinearLayout)View.inflate(this,
				MIUtils.getResourceIdByName(getPackageName(), "layout", "mispine_navigation_controller"), null) ;
		LinearLayout containerView = (LinearLayout)navigationView.findViewById(MIUtils.getResourceIdByName(getPackageName(),"id","mispine_container"));
		leftButton = (Button)navigationView.findViewById(MIUtils.getResourceIdByName(getPackageName(),"id","mispine_button_left"));
		rightButton = (Button)navigationView.findViewById(MIUtils.getResourceIdByName(getPackageName(),"id","mispine_button_right"));
		titleLabel = (TextView)navigationView.findViewById(MIUtils.getResourceIdByName(getPackageName(),"id","mispine_titleLabel"));
		containerView.addView(view);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		super.setContentView(navigationView);
    }

	/**
	 * True while products load or a checkout is running; it blocks list taps and drives
	 * showProgress.
	 */
	boolean processing;
	/**
	 * Index of the tapped row; -1 until a product is chosen.
	 */
	int processingIndex;
	String processingIdentifier;
	List<Map<String,Object>> products;
	HUProductsListener gameProductsListener;
	HUCheckoutListener gameCheckoutListener;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
 
	/** The list view of the activity. */
	private ListView mProductListView;

	private View mProgressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be before super.onCreate as it changes how the window is created
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		ActionBar actionBar = getActionBar();
        		if (actionBar != null) actionBar.hide();
        	}
		// Goes through this class's override, so the list layout ends up inside the navigation
		// frame and the buttons and title label exist afterwards.
		setContentView(MIUtils.getResourceIdByName(getPackageName(), "layout", "mispine_listview"));
		mProductListView = (ListView) findViewById(MIUtils.getResourceIdByName(getPackageName(), "id", "mispine_list"));
		mProgressView=findViewById(MIUtils.getResourceIdByName(getPackageName(), "id", "mispine_progress"));
		products = new ArrayList<Map<String,Object>>();
		// The game's listeners, registered by launchHUProducts, also get every result of this screen.
		gameProductsListener = MIMenuViewController.sharedManager().huProductsListener;
		gameCheckoutListener = MIMenuViewController.sharedManager().huCheckoutListener;
		// The callback swaps in the returned list, rebuilds the adapter and lifts the progress
		// view before notifying the game's listener.
		HUSpine.launchProducts(MIProductsActivity.this, new HUProductsListener() {
			@Override
			public void onGetProducts(List products) {
				MIProductsActivity.this.products = products;
				reloadListView();
				processing = false;
				showProgress(processing);
				if (gameProductsListener != null) gameProductsListener.onGetProducts(products);
			} 
		});
		// Progress is shown right after the request is started; the list stays hidden until
		// onGetProducts clears processing.
		processingIndex = -1;
    	processing = true;
		showProgress(processing);
	}

	/**
	 * Each product map supplies its title and desc values to the two labels of a cell row; a fresh
	 * adapter is built on every reload.
	 */
	protected void reloadListView() {
		SimpleAdapter adapter= new SimpleAdapter(
				this,//activity
				products,
				MIUtils.getResourceIdByName(getPackageName(), "layout", "mispine_listview_cell"),
				new String[]{"title", "desc"},
				new int[]{MIUtils.getResourceIdByName(getPackageName(), "id", "mispine_titleLabel"),
						MIUtils.getResourceIdByName(getPackageName(), "id", "mispine_detailLabel")}
			);
		mProductListView.setAdapter(adapter);
		mProductListView.setOnItemClickListener(mOnClickListItemListener);
	}
	
	AdapterView.OnItemClickListener mOnClickListItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps are dropped while processing, so a tap during loading or an open checkout does
			// nothing.
			if (!processing) {
				processing = true;
				processingIndex = position;
				// Row position maps straight to the products list, because the adapter is built
				// from that same list.
				Map<String,Object> prdt = products.get(processingIndex);
				processingIdentifier = (String)prdt.get("identifier");
				HUSpine.launchCheckout(MIProductsActivity.this, processingIdentifier, new HUCheckoutListener() {
					@Override
					public void onSuccess(Map product) {
						processing = false;
				    	showProgress(processing);
						if (gameCheckoutListener != null) gameCheckoutListener.onSuccess(product);
					}
					@Override
					public void onFailure(Map products, HUError e) {
						processing = false;
				    	showProgress(processing);
						if (gameCheckoutListener != null) gameCheckoutListener.onFailure(products, e);
					}
				});
		    	// Hides the list and shows progress until onSuccess or onFailure resets the flag.
		    	showProgress(processing);
			}
		}
	};
	 
	/**
	 * Cross-fades list and progress view over the system's short animation time; visibility is set
	 * at once and set again when each fade ends, so the views finish in the state that matches
	 * show.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showProgress(final boolean show) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
			mProductListView.setVisibility(show ? View.GONE : View.VISIBLE);
			mProductListView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mProductListView.setVisibility(show ? View.GONE : View.VISIBLE);
				}});
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
				}});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProductListView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
	
	@Override
		public void onDestroy() {
			super.onDestroy();
		}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Any menu item closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}
}
