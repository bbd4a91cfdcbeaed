/*
 * Builds the password-change page that is pushed into MINavigationView. The Activity constructor
 * inflates the form; toggleView then looks up the fields and wires the submit button, so it must
 * run before attemptSubmit. attemptSubmit validates only the visible fields and, if all pass,
 * reset sends code, password and confirm through MIUsersController.verifyAndChange while a
 * progress indicator is shown. The result handler hides progress and, from the returned code,
 * shows a toast or dialog, asks for privileges, or returns to the first page.
 */
package com.zalmerel.spine.huspine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalmerel.spine.huvendor.MIResultHandler;
import com.zalmerel.spine.huvendor.MIStorage;
import com.zalmerel.spine.huvendor.MIUtils;

import java.util.HashMap;
import java.util.Map;

class MIResetView extends MINavigatedView {
	
	// UI references.
	private EditText mCurrentView;
	private EditText mPasswordView;
	private EditText mConfirmView;
	/**
	 * Kept as an Activity because the window, keyboard service and dialogs are reached through it;
	 * the attribute constructor casts, so that path needs an Activity context.
	 */
	private Activity context;

	public MIResetView(Activity context) {
		super(context);
    	this.context = context;
        // MATCH_PARENT width and WRAP_CONTENT height are used both for this view and for the
        // inflated form.
        android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
    	setLayoutParams(layoutParams);
    	LinearLayout subView = (LinearLayout)View.inflate(context,
    			MIUtils.getResourceIdByName(context.getPackageName(), "layout", "mispine_reset"), null) ;
    	addView(subView, layoutParams);
	}

	public MIResetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (Activity)context;
	}
	
	/**
	 * Looks up the form fields and the submit button, labels the button and attaches
	 * attemptSubmit; the field references stay null until this runs.
	 */
	public void toggleView(int showType) {
    	// Set up the reset form.
		mCurrentView = (EditText)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_current"));
		mPasswordView = (EditText)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_password"));
		mConfirmView = (EditText)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_confirm_password"));
		Button submitButton = (Button)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_submit_button"));

		if (mCurrentView.getVisibility() == View.VISIBLE) {
		}
		if (mPasswordView.getVisibility() == View.VISIBLE) {
		}
		
		submitButton.setText(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_confirm")));
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptSubmit();
			}
		});
	}
	
	public void attemptSubmit() {
		
		String current = mCurrentView.getText().toString();
		String password = mPasswordView.getText().toString();
		String confirm = mConfirmView.getText().toString();

		boolean cancel = false;
		View focusView = null;
		
		// Checks run confirm, then password, then current, and each error overwrites focusView, so
		// when several fail focus goes to current before password before confirm.
		if (mConfirmView.getVisibility() == View.VISIBLE) {
			if (!(password.equals(confirm))) {
				mConfirmView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_password_does_not_match")));
				focusView = mConfirmView;
				cancel = true;
			} else {
				mConfirmView.setError(null);
			}
		}
		if (mPasswordView.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(password)) {
				mPasswordView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_this_field_is_required")));
				focusView = mPasswordView;
				cancel = true;
			} else if (!isPasswordValid(password)) {
				mPasswordView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_password_is_too_short")));
				focusView = mPasswordView;
				cancel = true;
			} else {
				mPasswordView.setError(null);
			}
		}
		if (mCurrentView.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(current)) {
				mCurrentView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_this_field_is_required")));
				focusView = mCurrentView;
				cancel = true;
			} else if (!isPasswordValid(current)) {
				mCurrentView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_password_is_too_short")));
				focusView = mCurrentView;
				cancel = true;
			} else {
				mCurrentView.setError(null);
			}
		}

		if (cancel) {
			// There was an error; don't attempt the reset and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			// The current field's text is sent under the key code.
			params.put("code", current);
			params.put("password", password);
			params.put("confirm", confirm);
			reset(params);
		}
	}
	
	public void reset(Map<String, String> params) {
		// The keyboard is closed and a progress indicator shown before the request; both handler
		// paths hide the indicator first.
		hideKeyboard(context);
		MIMenuViewController.sharedManager().showProgress();

		MIResultHandler resultHandler = new MIResultHandler() {
			@Override
			public void onSuccess(HashMap result, Throwable error) {
				MIMenuViewController.sharedManager().hideProgress();
				// The Integer under key c selects the branch and the string under m is the message
				// shown.
				int code = ((Integer)result.get("c")).intValue();
				if (code == 400) {
					HUSpine.askPrivilege(context, null);
				} else {
					String message = (String)result.get("m");
					if (message == null) message = "Unknown error occurred";
					message = MIUtils.translateMessage(message);
					// Example: 200 shows a short toast and returns to the first page; 1500 shows a
					// YES/NO alert whose YES has no listener; 300 through 1000 show a long toast;
					// 400 was handled above.
					if (code < 300) {
						Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT); 
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
						navigationView.popToTopView();
					} else if (code > 1000) {
						DialogInterface.OnClickListener listener = null;
						String title = MIUtils.translateMessage("Alert");
						String cancel = MIUtils.translateMessage("NO");
						String ok = MIUtils.translateMessage("YES");
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(title).setMessage(message)
						.setIcon(MIUtils.getResourceIdByName(MIStorage.sharedManager().context.getPackageName(), "drawable", "mispine_icon_default_small"))
						.setNegativeButton(cancel,null)
						.setPositiveButton(ok, listener)
						.show();
					} else {
						Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG); 
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					}
				}
			}
			@Override
			public void onFailure(Object result, Throwable error) {
				MIMenuViewController.sharedManager().hideProgress();
				// Request failures show the throwable's message, or a fixed fallback when it has
				// none.
				String message = error.getMessage();
				if (message==null) {
					message = "Unknown error occurred";
				}
				Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);  
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		};
		MIUsersController usersController = new MIUsersController();
		usersController.verifyAndChange(params, resultHandler);
	}
	
	private boolean isNameValid(String name) {
		return name.length() > 4;
	}

	private boolean isEmailValid(String email) {
		return email.contains("@");
	}

	private boolean isPasswordValid(String password) {
		return password.length() > 5;
	}
	
	/**
	 * Acts only when some view in the window holds focus, since its window token is needed to
	 * close the keyboard.
	 */
	public static void hideKeyboard(Activity activity) {
	    View v = activity.getWindow().getCurrentFocus();
	    if (v != null) {
	        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	    }
	}

}
