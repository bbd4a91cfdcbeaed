/*
 * Agreement step view in a navigation stack. The Activity constructor inflates the
 * "mispine_agree2" layout, and viewWillApprear fills its text from MIAgreeView.agreement and wires
 * the submit button to push an MIAgreeView onto navigationView. Resources are looked up by name at
 * runtime, so the host package must contain that layout and the named IDs.
 */
package com.zalmerel.spine.huspine;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmerel.spine.huvendor.MIUtils;

class MIAgree2View extends MINavigatedView {

	private Activity context;

	public void toggleView() {
	}

	private void loadDataSource() {

	}

	public MIAgree2View(Context context, AttributeSet attrs){
		super(context, attrs);
		// This constructor needs an Activity; any other Context makes the cast throw
		// ClassCastException.
		this.context = (Activity)context;
	}
	
	public MIAgree2View(Activity context){
		super(context);
		this.context = context;
		
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
				
		// Full width, with height wrapping the content; the same params are reused when adding the
		// inflated subview.
		this.setLayoutParams(params);
		
		LinearLayout subView = (LinearLayout) View.inflate(context, MIUtils.getResourceIdByName(context.getPackageName(), "layout", "mispine_agree2"), null);
		this.addView(subView, params);
    }
	
	
	@Override
	public void viewWillApprear(boolean animated) {
		Button submitButton = (Button)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id","mispine_submit_button"));
		
		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				
				// Each tap creates a new MIAgreeView, so repeated taps push separate instances.
				MIAgreeView agreeView = new MIAgreeView(context);
				agreeView.toggleView();
				navigationView.pushView(agreeView);
			}
		});
		
		TextView mText = (TextView) findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "textAgreement"));
		mText.setText(MIAgreeView.agreement);

	}

	
	public static void hideKeyboard(Activity activity) {
	    // Nothing focused, nothing to hide
	    View v = activity.getWindow().getCurrentFocus();
	    if (v == null) {
	        return;
	    }

	    InputMethodManager imm = (InputMethodManager) activity
	            .getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Hide keyboard
	    imm.hideSoftInputFromWindow(
	            v.getWindowToken(),
	            0
	    );
	}
}
