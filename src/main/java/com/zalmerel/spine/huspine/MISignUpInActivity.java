/*
 * Sign-in and sign-up screen that swaps between two form layouts, checks the typed name, email and
 * password, and passes them to MIUsersController.bind. onCreate sets signupMode to true and calls
 * toggleView, which flips it first, so the screen opens in sign-in mode. Each toggle carries the
 * typed text into the freshly inflated layout and binds its buttons again. The submit button runs
 * attemptSubmit, which validates and calls submit. submit's handler branches on the response code
 * "c": 400 asks for privilege, codes below 300 store "muid" and close, codes above 1000 open a
 * yes/no dialog, and the rest show a toast.
 */
package com.zalmerel.spine.huspine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmerel.spine.huvendor.MIResultHandler;
import com.zalmerel.spine.huvendor.MIStorage;
import com.zalmerel.spine.huvendor.MIUtils;

import java.util.HashMap;
import java.util.Map;

public class MISignUpInActivity extends Activity {
	private AutoCompleteTextView mEmailView;
	private EditText mPasswordView;
	private EditText mNameView;
	private View mProgressView;
	private View mFormWrapperView;
	private boolean signupMode;
	
	LinearLayout navigationView;
	TextView titleLabel;
	Button leftButton;
	Button rightButton;
	
	/**
	 * titleLabel only exists once setContentView has run, so the title must be set after the
	 * content.
	 */
	@Override
	public void setTitle(CharSequence title) {
	    titleLabel.setText(title);
	}
	
	@Override
	public void setContentView(int layoutResID) {
	    View view = View.inflate(this, layoutResID, null);
	    setContentView(view);
	}
	
	/**
	 * Wraps every form layout in the navigation-controller layout, so each toggle rebuilds the bar
	 * and finds its buttons again.
	 */
	@Override
	public void setContentView(View view) {
	    navigationView = (LinearLayout) View.inflate(this, MIUtils.getResourceIdByName(this.getPackageName(), "layout", "mispine_navigation_controller"), null);
	    LinearLayout containerView = (LinearLayout) navigationView.findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_container"));
	    leftButton = (Button)navigationView.findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_button_left"));
	    rightButton = (Button)navigationView.findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_button_right"));
	    titleLabel = (TextView)navigationView.findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_titleLabel"));
	
	    containerView.addView(view);
	    super.setContentView(navigationView);
		
	    // The left button closes the screen without setting any result.
	    leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
	        	finish();
	        }
	    });
		
	    rightButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
	        	
	        }
	    });
	}
	  
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, which is why this comes
		// before super.onCreate and toggleView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ActionBar ab = getActionBar();
                if (ab != null)
                    ab.hide();
            }
        }

        // Set to true because toggleView flips it before choosing a layout; the first screen is
        // therefore sign-in.
        signupMode = true;
		toggleView();
    }

	private void toggleView(){
		// The flip comes first, so the layout branch below uses the new mode.
		signupMode = !signupMode;		
		// The text is read before setContentView replaces the views; on the first call every field
		// is still null, so these stay empty.
		String name = "";
		String email = "";
		String password = "";
		if (mNameView != null)
			name = mNameView.getText().toString();
		if (mEmailView != null)
			email = mEmailView.getText().toString();
		if (mPasswordView != null)
			password = mPasswordView.getText().toString();
		if(signupMode)
	        setContentView(MIUtils.getResourceIdByName(this.getPackageName(), "layout", "mispine_signup"));
		else
	        setContentView(MIUtils.getResourceIdByName(this.getPackageName(), "layout", "mispine_signin"));
		
	    // Looked up again after each inflate because the old views are gone; mNameView is
	    // null-checked elsewhere because the current layout may lack the fullname field.
	    mEmailView = (AutoCompleteTextView) findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_email"));
	    mPasswordView = (EditText) findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_password"));
		mNameView = (EditText) findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_fullname"));
		
	    mFormWrapperView = findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_form_wrapper"));
	    mProgressView = findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_progress"));

	    Button toggleButton = (Button) findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_toggle_button"));
	    Button submitButton = (Button) findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_submit_button"));
	    
	    // Only non-empty values are copied across, so an email typed on sign-in, such as "a@b",
	    // appears on sign-up after a toggle.
	    if(mNameView != null && name.length() > 0)
	    	mNameView.setText(name);
	    if(mEmailView != null && email.length() > 0)
	    	mEmailView.setText(email);
	    if(mPasswordView != null && password.length() > 0)
	    	mPasswordView.setText(password);

	    // The toggle and submit buttons are new objects after each inflate, so their listeners
	    // must be set again on every call.
	    toggleButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				toggleView();
			}
	    });

	    submitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				attemptSubmit();
	        }
	    });
    }
	
	/**
	 * The checks run in the order name, password, email, and each failure overwrites focusView.
	 * When several fields fail, focus goes to email first, then password, then name.
	 */
	public void attemptSubmit(){
		
	    String name = "";
	    if(mNameView != null)
	    	name = mNameView.getText().toString();
	    String email = mEmailView.getText().toString();
	    String password = mPasswordView.getText().toString();
		
	    boolean cancel = false;
	    View focusView = null;

	    // Check for a valid name.
	    if (!TextUtils.isEmpty(name) && !isNameValid(name)) {
	    	mNameView.setError(getString(MIUtils.getResourceIdByName(this.getPackageName(), "string", "mispine_signinup_error_invalid_name")));
	    	focusView = mNameView;
	    	cancel = true;
	    }
	    
	    // Check for a valid password.
	    if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
	    	mPasswordView.setError(getString(MIUtils.getResourceIdByName(this.getPackageName(), "string", "mispine_signinup_error_invalid_password")));
	    	focusView = mPasswordView;
	    	cancel = true;
	    }

	    // Check for a valid email address.
	    if (TextUtils.isEmpty(email)) {
	    	mEmailView.setError(getString(MIUtils.getResourceIdByName(this.getPackageName(), "string", "mispine_signinup_error_field_required")));
	    	focusView = mEmailView;
	    	cancel = true;
	    } else if (!isEmailValid(email)) {
	    	mEmailView.setError(getString(MIUtils.getResourceIdByName(this.getPackageName(), "string", "mispine_signinup_error_invalid_email")));
	    	focusView = mEmailView;
	    	cancel = true;
	    }

	    if (cancel) {
	      // There was an error; don't attempt login and focus the first
	      // form field with an error.
	    	focusView.requestFocus();
	    } else {
	      // Show a progress spinner, and kick off a background task to
	      // perform the user login attempt.
	    	HashMap<String,String> params = new HashMap<String, String>();
	    	params.put("email", email);
	    	params.put("password", password);
	    	// The name is sent as an empty string when the layout has no name field.
	    	params.put("name", name);
	    	submit(params);
	    }
	}
	
	public void submit(Map<String, String> params){
		// The keyboard is hidden and the form is swapped for the spinner before the request is
		// sent.
		hideKeyboard(this);
		showProgress(true);
		MIUsersController usersController = new MIUsersController();
        MIResultHandler resultHandler = new MIResultHandler(){
            @Override
            public void onSuccess(HashMap result, Throwable error) {
        		showProgress(false);
        		// "c" must be present as an Integer, because unboxing a null here throws.
        		Integer c = (Integer) result.get("c");
        		int code = c.intValue();
        		// Code 400 is checked before the "< 300" branch, so it never counts as success.
        		if(code == 400){
        			HUSpine.askPrivilege(MISignUpInActivity.this, null);
        		}
        		else{
        			// "m" falls back to a fixed text and is then translated; "d" is only read in
        			// the success branch, where it must not be null.
        			Map<String,Object> d = (Map<String,Object>) result.get("d");
            		String msg = (String) result.get("m");
            		if(msg == null)
            			msg = "Unknown error occurred";
        			msg = MIUtils.translateMessage(msg);
        			if(code < 300){
            			// Success
        	    		Object muid = d.get("muid");
            			if(muid != null){
            	    		// The muid is saved right away so it is stored before the screen
            	    		// closes.
            	    		MIStorage.sharedManager().storage.put("muid", muid);
            	    		MIStorage.sharedManager().save();
            			}
            			
        				// Logged in
        	    		Toast toast = Toast.makeText(MISignUpInActivity.this, msg, Toast.LENGTH_SHORT);
        	    		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 0);
        	    		toast.show();
        	    		// The user listener gets an empty map, then the screen closes.
        	    		if(MIMenuViewController.sharedManager().huUserListener != null)
        	    			MIMenuViewController.sharedManager().huUserListener.onSuccess(new HashMap<String, Object>());
        	    		finish();
            		}
        			else if(code > 1000){
            			// Info
        				DialogInterface.OnClickListener listener = null;
            			// For 4030, YES sends destroy with empty params. Any reply other than 400
            			// re-runs attemptSubmit, which reads the fields again and submits once
            			// more.
            			if(code == 4030){
            				listener = new DialogInterface.OnClickListener() {
        	        		    public void onClick(DialogInterface dialog, int whichButton) {
        	        		    	/// clear muid
        	                		MIUsersController usersController = new MIUsersController();
        	                		HashMap<String, String> params = new HashMap<String, String>();
        	                		MIResultHandler resultHandler = new MIResultHandler(){
        	                			@Override
        	    	            		public void onSuccess(HashMap result, Throwable error) {
        	    		        			// As in the outer handler, "c" must be a non-null
        	    		        			// Integer.
        	    		        			Integer c = (Integer) result.get("c");
        	    		        			int code = c.intValue();
        	    		        			if(code == 400){
        	    		        				HUSpine.askPrivilege(MISignUpInActivity.this, null);
        	    		        			}
        	    		        			else{
        	    		        				attemptSubmit();
        	    		        			}
        	    	            		}

        	    	            		@Override
        	    	        			public void onFailure(Object result, Throwable error) {
        	    	            			// This assumes the error is non-null; only its message
        	    	            			// is shown, and the spinner is left as it is.
        	    	            			String msg = error.getMessage();
        	    	            			if(msg == null)
        	    	            				msg = "Unknown error occurred";
        	    	            			Toast.makeText(MISignUpInActivity.this, msg, Toast.LENGTH_LONG).show();
        	    	        			}
        	                		};
        	                		usersController.destroy(params, resultHandler);
        	                		// The dialog is cancelled at once, without waiting for the
        	                		// destroy reply.
        	                		dialog.cancel();
        	        		    }
        	        		};
            			}
            			
                		// The dialog labels go through the same translation as the messages.
                		String alert = MIUtils.translateMessage("Alert");
                		String no = MIUtils.translateMessage("NO");
                		String yes = MIUtils.translateMessage("YES");
	    				new AlertDialog.Builder(MISignUpInActivity.this)
	    				.setTitle(alert)
	    				.setMessage(msg)
	    				.setIcon(MIUtils.getResourceIdByName(MIStorage.sharedManager().context.getPackageName(), "drawable", "mispine_icon_default_small"))
	    				.setNegativeButton(no, null)
	    				.setPositiveButton(yes, listener)
	    				.show();
            		}
        			else{
        				// Code 402 switches a sign-in form to sign-up, keeping the typed text, and
        				// then shows the message as a toast. The other codes from 300 to 1000, and
        				// 1000 itself, only show the toast.
        				if(code == 402){
        					if(!MISignUpInActivity.this.signupMode){
        						MISignUpInActivity.this.toggleView();
        					}
        				}
        				Toast toast = Toast.makeText(MISignUpInActivity.this, msg, Toast.LENGTH_LONG);
        	    		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 0);
        	    		toast.show();
            		}
        		}
        	}

        	@Override
			public void onFailure(Object result, Throwable error) {
        		// Assumes error is non-null; the form comes back so that the user can retry.
        		showProgress(false);
        		String msg = error.getMessage();
        		if(msg == null)
        			msg = "Unknown error occurred";
	    		Toast toast = Toast.makeText(MISignUpInActivity.this, msg, Toast.LENGTH_LONG);
	    		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 0);
	    		toast.show();
			}
        };
		// The request goes out with the handler; the screen moves on only inside onSuccess or
		// onFailure.
		usersController.bind(params, resultHandler);
	}

	/**
	 * Any menu item closes the screen without a result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}
	
	/**
	 * mFormWrapperView and mProgressView come from toggleView, so this only works after the first
	 * toggle.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showProgress(final boolean show) {
	    // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
	    // for very easy animations. If available, use these APIs to fade-in
	    // the progress spinner.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	      // Both fades use the platform's short animation duration.
	      int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

	      // Visibility is set before the fade and again when it ends. The views end in the right
	      // state even if the fade is cut short, because cancelling also triggers onAnimationEnd.
	      mFormWrapperView.setVisibility(show ? View.GONE : View.VISIBLE);
	      mFormWrapperView.animate().setDuration(shortAnimTime)
	          .alpha(show ? 0 : 1)
	          .setListener(new AnimatorListenerAdapter() {
	              @Override
	              public void onAnimationEnd(Animator animation) {
	            	  mFormWrapperView.setVisibility(show ? View.GONE : View.VISIBLE);
	              }
	          });

	      // The spinner's alpha fades toward 1 when showing and toward 0 when hiding, the opposite
	      // of the form.
	      mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
	      mProgressView.animate().setDuration(shortAnimTime)
	          .alpha(show ? 1 : 0)
	          .setListener(new AnimatorListenerAdapter() {
	              @Override
	              public void onAnimationEnd(Animator animation) {
	                mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
	              }
	          });
	    } else {
	      // The ViewPropertyAnimator APIs are not available, so simply show
	      // and hide the relevant UI components.
	      mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
	      // Before Honeycomb MR2 the swap happens at once, with no fade.
	      mFormWrapperView.setVisibility(show ? View.GONE : View.VISIBLE);
	    }
	  }
	
	
	  private boolean isNameValid(String name) {
		    return name.length() > 4;
	  }
	  
	  private boolean isEmailValid(String email) {
	    return email.contains("@");
	  }

	  private boolean isPasswordValid(String password) {
	    return password.length() > 1;
	  }

	  /**
	   * Does nothing when no view in the window has focus; otherwise the focused view's window
	   * token is used to close the soft keyboard.
	   */
	  public static void hideKeyboard(Activity activity) {
	      View v = activity.getWindow().getCurrentFocus();
	      if(v != null){
		      InputMethodManager imm = 
		               (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	      }
	    }
}
