/*
 * Shows a dialog that keeps a stack of MINavigatedView pages and displays only the top one inside
 * a scroll container, like a small navigation controller. setContentView must run first: it
 * inflates the window layout and sets the scroll container and the back and close buttons that
 * pushView, popView, popToTopView and toggleButton then use. Each page gets a back-reference to
 * this dialog when it is shown, and its appear or disappear callback when the stack changes. The
 * cancelable flag is kept here so the close button can be shown only for dialogs that may be
 * dismissed.
 */
package com.zalmerel.spine.huspine;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalmerel.spine.huvendor.MIUtils;

import java.util.ArrayList;

class MINavigationView extends Dialog {
	private LinearLayout window;
	private ScrollView wrapperView;
	private Button mBackButton, mCloseButton;
	/**
	 * The first element is the bottom page; the last element is the one on screen.
	 */
	private ArrayList<MINavigatedView> viewStack;
	private boolean cancelable;
	
	public MINavigationView(Context context) { 
		super(context);
		init();
	}

	public void init() {
		viewStack =new ArrayList<MINavigatedView>();
		setCancelable(false);
		// Window features must be requested before any content is set, so this stays in the
		// constructor path ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void setCancelable(boolean cancelable) {
		// Cached because the close button's visibility is decided from it after each navigation
		// change.
		this.cancelable = cancelable;
		super.setCancelable(this.cancelable);
	}

	public void setContentView(MINavigatedView view) {
		view.navigationView = this;
		String packageName = getContext().getPackageName();
		window = (LinearLayout)View.inflate(getContext(),
				MIUtils.getResourceIdByName(packageName, "layout", "mispine_window"), null) ;
		wrapperView = (ScrollView)window.findViewById(MIUtils.getResourceIdByName(packageName,"id","mispine_form_wrapper"));
		wrapperView.addView(view);
		viewStack.add(view);
		super.setContentView(window);
		view.viewWillApprear(false);
		
		mBackButton = (Button)findViewById(MIUtils.getResourceIdByName(packageName, "id", "mispine_button_back"));
		mCloseButton = (Button)findViewById(MIUtils.getResourceIdByName(packageName, "id", "mispine_button_close"));
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
		    	dismiss();
		    }
		});
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View v) {
		    	popView();
		    }
		});
		if (cancelable) {
			mCloseButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * back true shows the back button and hides close; false hides back and shows close only when
	 * the dialog is cancelable.
	 */
	public void toggleButton(boolean back) {
		if (back) {
			mCloseButton.setVisibility(View.GONE);
			mBackButton.setVisibility(View.VISIBLE);
		} else {
			if (cancelable) {
				mCloseButton.setVisibility(View.VISIBLE);
			}
			if (mBackButton != null) {
				mBackButton.setVisibility(View.GONE);
			}
		}
	}

	public void pushView(MINavigatedView view) {
		view.navigationView=this;
		wrapperView.removeAllViews();
		wrapperView.addView(view);
		viewStack.add(view);
		toggleButton(true);
		view.viewWillApprear(false);
	}

	/**
	 * Example: stack [A, B, C] becomes [A, B] with B shown and the back button still visible; a
	 * second pop leaves [A], so back is hidden and close appears if cancelable.
	 */
	public void popView() {
		MINavigatedView view = viewStack.get(viewStack.size()-1);
		view.viewWillDiapprear(false);
		view.navigationView = null;
		wrapperView.removeAllViews();
		viewStack.remove(viewStack.size()-1);
		MINavigatedView preView = viewStack.get(viewStack.size()-1);
		preView.viewWillApprear(false);
		wrapperView.addView(preView);
		if (viewStack.size()<=1) {
			toggleButton(false);
		}
	}

	/**
	 * Keeps only the bottom page; only the page currently on screen gets the disappear callback
	 * and has its back-reference cleared.
	 */
	public void popToTopView() {
		MINavigatedView view = viewStack.get(viewStack.size()-1);
		view.viewWillDiapprear(false);
		view.navigationView = null;
		wrapperView.removeAllViews();
		MINavigatedView preView = viewStack.get(0);
		viewStack.clear();
		viewStack.add(preView);
		preView.viewWillApprear(false);
		wrapperView.addView(preView);
		if (viewStack.size()<=1) {
			toggleButton(false);
		}
	}

	@Override
	public void show() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.copyFrom(getWindow().getAttributes());
		lp.dimAmount=0.3f;
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// Width is the smaller screen side, e.g. 1080 for both 1080x1920 portrait and 1920x1080
		// landscape, so the dialog keeps one width when rotated.
		int max = dm.widthPixels;
		int maxHeight = dm.heightPixels;
		if (maxHeight < max) max = maxHeight;
		lp.width = max;
		if (lp.width > max) {
			lp.width = max; 
		}
		getWindow().setAttributes(lp); 
		// Color 0 is fully transparent, so only the inflated layout is visible, while the screen
		// behind is dimmed by 0.3.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));   
		super.show();
	}

}
