/*
 * Builds a combined sign-up and sign-in form inside a navigated view. It validates the typed email
 * and password and sends them to a users controller to bind an account. toggleView flips the mode,
 * looks the widgets up by resource name again and wires the toggle, submit and help buttons.
 * attemptSubmit checks the fields and builds the request map, and submit shows progress and
 * handles the reply by its numeric code. A successful reply writes the account, email and hashed
 * password into the shared storage and closes the users menu. The signupMode flag is read by all
 * three and decides whether the confirm field is shown, checked and sent.
 */
package com.zalmerel.spine.huspine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalmerel.spine.huvendor.MIResultHandler;
import com.zalmerel.spine.huvendor.MIStorage;
import com.zalmerel.spine.huvendor.MIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class MISignUpInView extends MINavigatedView {

    
    // UI references.
    private EditText mConfirmView;
    /**
     * The widget references stay null until the first toggleView call looks them up, and
     * attemptSubmit reads them without a null check, so toggleView must run before any submit.
     */
    private AutoCompleteTextView mEmailView;
    private EditText mPasswordView;
    private View mFormWrapperView;
    /**
     * True means the confirm-password field is shown and checked. It starts true, but the first
     * toggleView call flips it, so a freshly set-up form shows sign-in mode.
     */
    private boolean signupMode;
    private Activity context;
    /**
     * Offers a fixed list of domain suffixes in the email drop-down. It is created in both
     * constructors and attached to the email field on every toggleView call.
     */
    private MIEmailAdapter adapter;
    

    /**
     * Inflates the form layout by resource name and stretches it to the parent's width. No widget
     * is looked up here; that happens in toggleView.
     */
    public MISignUpInView(Activity context) {
        
        super(context);
        
        this.context = context;
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        LinearLayout subView = (LinearLayout)View.inflate(context, MIUtils.getResourceIdByName(context.getPackageName(), "layout", "mispine_signupin"), null);
        addView(subView, layoutParams);
        
        signupMode = true;
        // These domain suffixes become completions once one character is typed, because of the
        // setThreshold(1) call in toggleView.
        ArrayList<String> emailProviders = new ArrayList<String>();
        emailProviders.add("@gmail.com");
        emailProviders.add("@hotmail.com");
        emailProviders.add("@yahoo.com");
        emailProviders.add("@outlook.com");
        emailProviders.add("@live.com");
        emailProviders.add("@qq.com");
        emailProviders.add("@126.com");
        emailProviders.add("@163.com");
        emailProviders.add("@studio.example");
        
        adapter = new MIEmailAdapter(
                context.getApplicationContext(), android.R.layout.simple_list_item_1, emailProviders);
    }

    /**
     * Layout-inflation constructor. It casts the context to Activity, so a non-activity context
     * throws ClassCastException here, and it does not inflate the form layout.
     */
    public MISignUpInView(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        
        this.context = (Activity)context;
        
        signupMode = true;
        ArrayList<String> emailProviders = new ArrayList<String>();
        emailProviders.add("@gmail.com");
        emailProviders.add("@hotmail.com");
        emailProviders.add("@yahoo.com");
        emailProviders.add("@outlook.com");
        emailProviders.add("@live.com");
        emailProviders.add("@qq.com");
        emailProviders.add("@126.com");
        emailProviders.add("@163.com");
        emailProviders.add("@studio.example");
        
        adapter = new MIEmailAdapter(
                context.getApplicationContext(), android.R.layout.simple_list_item_1, emailProviders);
    
    }
    
    /**
     * Switches between sign-up and sign-in. Each call looks up every widget by resource name again
     * and replaces all listeners. The typed email and password are read before the lookup and
     * written back afterwards, so a mode switch keeps them.
     */
    public void toggleView() {

        // The flip happens first, so everything below sets up the new mode. Starting from true,
        // the first call shows sign-in.
        signupMode = !signupMode;
        
        String email = "";
        String password = "";
        
        // The field is null on the first call, so the empty defaults are kept and nothing is
        // restored later.
        if(mEmailView != null) {
            
            email = mEmailView.getText().toString();
        }

        if(mPasswordView != null) {
            
            password = mPasswordView.getText().toString();
        }
        
        // Set up the signup form.
        mEmailView = (AutoCompleteTextView)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_email"));
        mPasswordView = (EditText)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_password"));
        mConfirmView = (EditText)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_confirm_password"));
        mFormWrapperView = findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_form_wrapper"));
        
        Button toggleButton = (Button)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_toggle_button"));
        Button submitButton = (Button)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_submit_button"));
        Button helpButton = (Button)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_help_button"));
        
        // The drop-down opens after one typed character, and its height is set to 320 pixels.
        mEmailView.setThreshold(1);
        mEmailView.setDropDownHeight(320);
        mEmailView.setAdapter(adapter);
        
        if(signupMode) {
            
            // Sign-up shows the confirm field and offers a switch to sign-in. Sign-in hides the
            // field and offers a switch to sign-up.
            mConfirmView.setVisibility(View.VISIBLE);
            toggleButton.setText(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_already_have_an_account_sign_in")));
            submitButton.setText(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_sign_up_now")));
        }
        else {
            
            mConfirmView.setVisibility(View.GONE);
            toggleButton.setText(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_not_registered_yet_sign_up_now")));
            submitButton.setText(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_sign_in")));
        }
        
        toggleButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Only non-empty values are written back, so a blank field keeps whatever the widget
        // already holds.
        if(mEmailView != null && email.length() > 0) {
            
            mEmailView.setText(email);
        }
        
        if(mPasswordView != null && password.length() > 0) {
            
            mPasswordView.setText(password);
        }
        
        // The toggle button calls back into this method, so each click flips the mode again.
        toggleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                
                toggleView();
            }
        });
        
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                
                attemptSubmit();
            }
        });
        
        // The help entry is visible only in sign-up mode.
        if(!signupMode) {
            
            helpButton.setVisibility(View.GONE);
        }
        else {
            
            helpButton.setVisibility(View.VISIBLE);
        }
        
        helpButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                
                // toggleView wires the tools view's buttons before it is pushed onto the shared
                // navigation stack.
                MIToolsView toolsView = new MIToolsView(context);
            	toolsView.toggleView();
                navigationView.pushView(toolsView);
            }
        });
    }
    
    /**
     * Checks the password, then the email, then the confirmation, and sets an error on each field
     * that fails. A later failure overwrites focusView, so focus lands on the last failing field
     * in that order. For example, a short password plus a bad email puts focus on the email field.
     * Fields that pass have their error cleared.
     */
    public void attemptSubmit() {

		// Store values at the time of the login attempt.
		String email = mEmailView.getText().toString();
		String password = mPasswordView.getText().toString();
		String confirm = mConfirmView.getText().toString();
		
		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(password)) {
			mPasswordView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_this_field_is_required")));
			focusView = mPasswordView;
			cancel = true;
		} else if (!isPasswordValid(password)) {
			// isPasswordValid needs at least six characters, so "abcde" ends up here.
			mPasswordView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_password_is_too_short")));
			focusView = mPasswordView;
			cancel = true;
		}
		else {
		    
		    mPasswordView.setError(null);
		}

	    // Check for a valid email address.
		if (TextUtils.isEmpty(email)) {
			mEmailView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_this_field_is_required")));
			focusView = mEmailView;
			cancel = true;
		} else if (!isEmailValid(email)) {
			mEmailView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_email_address_is_invalid")));
			focusView = mEmailView;
			cancel = true;
		}
		else {
		    
            mEmailView.setError(null);
        }

		// In sign-in mode the hidden confirm field is never compared, and any earlier error on it
		// is cleared.
		if(signupMode) {

		    if(!password.equals(confirm)) {
		        
	            mConfirmView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_password_does_not_match")));
	            focusView = mConfirmView;
	            cancel = true;
	        }
	        else {
	            
	            mConfirmView.setError(null);
	        }
		}
		else {
		    
		    mConfirmView.setError(null);
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the
			// form field with an error.
			focusView.requestFocus();
		} else {
		    
		    // The request keys are email and password, plus confirm in sign-up mode only. The
		    // password is sent as typed.
		    HashMap<String, String> params = new HashMap<String, String>();
		    params.put("email", email);
		    params.put("password", password);
		    if(signupMode) {
		        
		        params.put("confirm", confirm);
		    }

	        submit(params);
		}
    }
    
    /**
     * Hides the keyboard, shows the shared progress indicator and asks a new users controller to
     * bind the params. The handler branches on the reply's code c: 400 asks for privilege, below
     * 300 is success, above 1000 shows a yes/no dialog, and any other code shows a toast.
     */
    public void submit(Map<String, String> params) {
       
        hideKeyboard(context);
        
        MIMenuViewController.sharedManager().showProgress();
        
        MIUsersController usersController = new MIUsersController();
        MIResultHandler resultHandler = new MIResultHandler() {
            
            @Override
            public void onSuccess(HashMap result, Throwable error) {
                
            	MIMenuViewController.sharedManager().hideProgress();

                Map<String, Object> d;
                String msg;
                int code = (int)result.get("c");
                if(code == 400) {
                    
                    HUSpine.askPrivilege(context, null);
                }
                else {

                    // d carries the payload and m the message. The message is translated before it
                    // is shown.
                    d = (Map<String, Object>)result.get("d");
                    msg = (String)result.get("m");
                    if(msg == null) {
                        
                        msg = "Unknown error occurred";
                    }
                    
                    msg = MIUtils.translateMessage(msg);
                    
                    if(code < 300) {
                        
                        Object muid = d.get("muid");
                        // muid is stored only when the payload contains one.
                        if(muid != null) {
                            
                            MIStorage.sharedManager().storage.put("muid", muid);
                        }
                        
                        String uid;
                        String ts;
                        HashMap localAccounts;
                        HashMap user = new HashMap();
                        
                        // When the payload has an account, a new localAccounts map holding only
                        // that account, keyed by uid, is stored together with the current account
                        // id. user then gets the uid and ts, a secure flag saying whether the
                        // account's email validates, and a verifier derived from the uid and ts.
                        if(d.containsKey("account")) {
                            
                            localAccounts = new HashMap();
                            Map account = (Map)d.get("account");
                            uid = (String)account.get("uid");
                            ts = (String)account.get("ts");
                            user.put("uid", uid);
                            user.put("ts", ts);
                            user.put("secure", MIUtils.validateEmail((String)account.get("email")));
                            user.put("verifier", MIUtils.verify(uid, ts));
                            localAccounts.put(uid, account);
                            MIStorage.sharedManager().storage.put("localAccounts", localAccounts);
                            MIStorage.sharedManager().storage.put("currentAccountId", uid);
                        }
                        
                        // On every success, with or without an account entry, the submitted email
                        // and a hash of the password are saved, and then storage is persisted.
                        MIStorage.sharedManager().storage.put("currentEmail", params.get("email"));
                        MIStorage.sharedManager().storage.put("currentPassword", MIUtils.passwordHash(params.get("password")));
                        MIStorage.sharedManager().save();
                        
                        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        
                        MIMenuViewController.sharedManager().dismissUsers();
                        
                        if(MIMenuViewController.sharedManager().huUserListener != null) {
                            
                            // The listener gets user, which stays empty when the payload had no
                            // account.
                            MIMenuViewController.sharedManager().huUserListener.onSuccess(user);
                        }
                    }
                    else if(code > 1000) {
                    	
                        // Only code 4030 attaches a listener. Without one, the yes button just
                        // closes the dialog, the same as no.
                        DialogInterface.OnClickListener listener = null;
                        
                        if(code == 4030) {
                        
	                        listener = new DialogInterface.OnClickListener() {
	                            
	                            @Override
	                            public void onClick(DialogInterface dialog, int which) {
	                                
	                                // Pressing yes on a 4030 reply calls destroy with an empty
	                                // params map. Unless destroy answers 400, it then retries
	                                // attemptSubmit with the current field values.
	                                MIUsersController usersController = new MIUsersController();
	                                HashMap<String, String> params = new HashMap<String, String>();
	                                MIResultHandler resultHandler = new MIResultHandler() {
	                                    
	                                    @Override
	                                    public void onSuccess(HashMap result, Throwable error) {
	                                        
	                                        int code = (int)result.get("c");
	                                        if(code == 400) {
	                                            
	                                            HUSpine.askPrivilege(context, null);
	                                        }
	                                        else {
	                                            
	                                        	attemptSubmit();
	                                        }
	                                        
	                                    }
	                
	                                    @Override
	                                    public void onFailure(Object result, Throwable error) {
	                                        
	                                        String msg = error.getMessage();
	                                        if(msg == null) {
	                                            
	                                            msg = "Unknown error occurred";
	                                        }
	                                        
	                                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	                                    }
	                                };
	                                
	                                usersController.destroy(params, resultHandler);
	                                
	                                // The dialog is cancelled right after the destroy request is
	                                // sent, without waiting for its reply.
	                                dialog.cancel();
	                            }
	                        };
                        }
                        
                        String alert = MIUtils.translateMessage("Alert");
                        String no = MIUtils.translateMessage("NO");
                        String yes = MIUtils.translateMessage("YES");
                        
                        // The icon is looked up through the storage's own context, not this view's
                        // activity.
                        new AlertDialog.Builder(context).setTitle(alert).setMessage(msg).setIcon(MIUtils.getResourceIdByName(MIStorage.sharedManager().context.getPackageName(), "drawable", "mispine_icon_default_small")).setNegativeButton(no, null)
                            .setPositiveButton(yes, listener).show();
                    }
                    else {
                        
                    	// Code 402 switches to sign-up mode if needed and moves focus to the
                    	// confirm field. Every code in this branch then shows the message as a
                    	// toast.
                    	if(code == 402) {
                    		
                    		if(!signupMode) {
                    			
                    			toggleView();
                    		}
                    		
                    		mConfirmView.requestFocus();
                    	}
                    	
                        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                }
            }

            @Override
            public void onFailure(Object result, Throwable error) {
                
                MIMenuViewController.sharedManager().hideProgress();

                // A transport failure shows the error's own message, or fixed text when the error
                // has none.
                String msg = error.getMessage();
                if(msg == null) {
                    
                    msg = "Unknown error occurred";
                }
                
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        };
        
        usersController.bind(params, resultHandler);
    }
    
    private boolean isNameValid(String name) {
        
        return name.length() > 4;
    }
    
    private boolean isEmailValid(String email) {
        
        return MIUtils.validateEmail(email);
    }

    private boolean isPasswordValid(String password) {
        
        // Accepts six or more characters: "abcde" fails and "abcdef" passes.
        return password.length() > 5;
    }
    
    /**
     * Does nothing when no view in the activity's window has focus, because the window token comes
     * from the focused view.
     */
    public static void hideKeyboard(Activity activity) {
        
        View v = activity.getWindow().getCurrentFocus();
        if(v != null) {
            
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
