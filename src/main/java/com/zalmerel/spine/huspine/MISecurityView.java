/*
 * Presents one screen of a navigated form that serves three account tasks, chosen by a mode
 * number: 0 attaches an email and password to a stored local account, 1 changes a password, and 2
 * requests a password reset by email. toggleView must run first, because it looks up every field
 * view, sets which fields show for the mode and wires the submit button; only then can
 * loadAccounts and attemptSubmit use those fields. attemptSubmit validates the visible fields,
 * builds a parameter map and hands it to secure, change or reset, and each of these shows progress
 * and calls a users controller. The result handlers hide progress, update the shared MIStorage map
 * on success and report the server message by toast or dialog.
 */
package com.zalmerel.spine.huspine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalmerel.spine.huvendor.MIResultHandler;
import com.zalmerel.spine.huvendor.MIStorage;
import com.zalmerel.spine.huvendor.MIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MISecurityView extends MINavigatedView
{
	private AutoCompleteTextView mEmailView;
	private EditText mCurrentView;
	private EditText mPasswordView;
	private EditText mConfirmView;
	private Spinner mAccountView;
	/**
	 * Selects the form layout as handled in toggleView and attemptSubmit; values other than 0, 1
	 * and 2 leave the inflated visibilities untouched and submit no request.
	 */
	private int mode;
	private Activity context;
	/**
	 * Suggestion adapter built from the emails suffix list; toggleView attaches it whenever the
	 * email field is visible.
	 */
	private MIEmailAdapter adapter;
	/**
	 * Accounts offered in the spinner, newest first. loadAccounts fills it only while it is null,
	 * so a later mode change reuses the list already loaded.
	 */
	public List<Map<String, Object>> dataSource;
	private static final String[] emails = {"@gmail.com", "@hotmail.com", "@yahoo.com", "@outlook.com", "@live.com", "@qq.com", "@126.com", "@163.com", "@studio.example"};

	public MISecurityView(Activity activity)
	{
		super(activity);
		context = activity;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
		// The layout is resolved by name at run time, so the host package must ship a layout
		// called mispine_security; the field members stay null until toggleView looks them up.
		LinearLayout subView = (LinearLayout)View.inflate(activity, MIUtils.getResourceIdByName(activity.getPackageName(), "layout", "mispine_security"), null);
		addView(subView, layoutParams);
		
		adapter = new MIEmailAdapter(activity.getApplicationContext(), android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList(emails)));
	}
	
	/**
	 * This constructor does not inflate the security layout, so toggleView's lookups find only
	 * children this view already holds.
	 */
	public MISecurityView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = (Activity)context;
		mode = 0;
		
		adapter = new MIEmailAdapter(context.getApplicationContext(), android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList(emails)));
	}
	
	/**
	 * Rebuilds dataSource from the stored localAccounts map. It keeps only accounts whose
	 * identifier equals DEFAULT in any case and that carry an email key. It then splits them by
	 * whether that email looks real: needsEmail true keeps accounts with an address, and false
	 * keeps those without one.
	 */
	private void loadDataSource(boolean needsEmail)
	{
		Map<String, Map> localAccounts = new HashMap<String, Map>();
		if (MIStorage.sharedManager().storage.containsKey("localAccounts"))
		{
			localAccounts = (Map<String, Map>)MIStorage.sharedManager().storage.get("localAccounts");
		}
		
		List<Map<String, Object>> source = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> account : localAccounts.values())
		{
			// Every stored account must hold a String identifier; a missing one throws
			// NullPointerException on the next line.
			String identifier = (String)account.get("identifier");
			if (!identifier.equalsIgnoreCase("DEFAULT")) 
				continue;
			
			if (account.containsKey("email"))
			{
				// The icon name is mispine_icon_ plus the lowercased identifier, which the filter
				// above limits to mispine_icon_default.
				account.put("image", MIUtils.getResourceIdByName(context.getPackageName(), "drawable", "mispine_icon_" + identifier.toLowerCase()));
				
				boolean hasEmail = false;
				String email = (String)account.get("email");
				// An email counts as present when it has at least two characters and contains '@':
				// "a@" qualifies, while "" and "@" do not.
				if (email.length() > 1 && email.contains("@"))
				{
					hasEmail = true;
				}
				
				if (hasEmail && needsEmail)
				{
					source.add(account);
				}
				else if (!hasEmail && !needsEmail)
				{
					source.add(account);
				}
			}
		}
		
		// Orders accounts by their date strings, parsed through MIUtils.dateFromString, in
		// ascending order. The reverse below then puts the newest first: with A earlier than B,
		// the sort gives [A, B] and the reverse gives [B, A].
		Collections.sort(source, new Comparator<Map<String, Object>>() 
		{
		    @Override
		    public int compare(Map<String, Object> left, Map<String, Object> right) 
		    {
		    	String sourceString = (String)left.get("date");
				String destinationString = (String)right.get("date");
				
				Date sourceDate = MIUtils.dateFromString(sourceString);
				Date destinationDate = MIUtils.dateFromString(destinationString);
		        
		        return sourceDate.compareTo(destinationDate);
		    }
		});
		
		Collections.reverse(source);
		dataSource = source;
	}
	
	/**
	 * Loads dataSource for the current mode when it is null, then installs a fresh dropdown
	 * adapter on the account spinner. It depends on toggleView having already set mAccountView and
	 * mEmailView.
	 */
	public void loadAccounts()
	{
		if (dataSource == null)
		{
			if (mode == 0)
			{
				loadDataSource(false); // For securing an account, only accounts without an email
			}
			else
			{
				loadDataSource(true); // For changing password, must have email
			}
		}
		
		MIDropdownAdapter adapter = new MIDropdownAdapter(context, MIUtils.getResourceIdByName(context.getPackageName(), "layout", "mispine_spinner"), MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_titleLabel"), (ArrayList)dataSource);
		
		// The dropdowns take the email field's declared layout width, which may be a MATCH_PARENT
		// or WRAP_CONTENT constant rather than a pixel count.
		adapter.dropdownWidth = mEmailView.getLayoutParams().width;
		adapter.accessoryButtonListener = null;
		
		mAccountView.setAdapter(adapter);
		
		// setDropDownWidth exists only from API 16 (Jelly Bean), hence the version guards.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
		    mAccountView.setDropDownWidth(adapter.dropdownWidth);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			mEmailView.setDropDownWidth(adapter.dropdownWidth);
		}
	}
	
	/**
	 * Assigns every field by looking up resource ids by name, then shows or hides each field for
	 * the given mode. It loads the accounts when the spinner is visible and attaches the
	 * suggestion adapter when the email field is visible.
	 */
	public void toggleView(int mode)
	{
		this.mode = mode;
		
		mAccountView = (Spinner)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_account"));
		mEmailView = (AutoCompleteTextView)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_email"));
		mCurrentView = (EditText)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_current"));
		mPasswordView = (EditText)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_password"));
		mConfirmView = (EditText)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_confirm_password"));
		Button submitButton = (Button)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_submit_button"));
		
		switch (this.mode)
		{
		case 0: // Sign Up / Set Password
		{
			mAccountView.setVisibility(View.VISIBLE);
			mEmailView.setVisibility(View.VISIBLE);
			mCurrentView.setVisibility(View.GONE);
			mPasswordView.setVisibility(View.VISIBLE);
			mConfirmView.setVisibility(View.VISIBLE);
			
			// In modes 0 and 1 the keyboard action on the email field moves to the next field; in
			// mode 2 it is the only visible field, so the action is Done.
			mEmailView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			
			break;
		}
		case 1: // Change Password
		{
			mAccountView.setVisibility(View.VISIBLE);
			mEmailView.setVisibility(View.GONE);
			mCurrentView.setVisibility(View.VISIBLE);
			mPasswordView.setVisibility(View.VISIBLE);
			mConfirmView.setVisibility(View.VISIBLE);
			
			mEmailView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			
			break;
		}
		case 2: // Forgot Password
		{
			mAccountView.setVisibility(View.GONE);
			mEmailView.setVisibility(View.VISIBLE);
			mCurrentView.setVisibility(View.GONE);
			mPasswordView.setVisibility(View.GONE);
			mConfirmView.setVisibility(View.GONE);
			
			mEmailView.setImeOptions(EditorInfo.IME_ACTION_DONE);
			
			break;
		}
		default:
			break;
		}
		
		if (mAccountView.getVisibility() == View.VISIBLE)
		{
			loadAccounts();
		}
		
		if (mEmailView.getVisibility() == View.VISIBLE)
		{
			// Suggestions start after one typed character, in a dropdown 320 pixels tall.
			mEmailView.setThreshold(1);
	        mEmailView.setDropDownHeight(320);
	        mEmailView.setAdapter(adapter);
		}
		
		if (mCurrentView.getVisibility() == View.VISIBLE)
		{
		}
		
		if (mPasswordView.getVisibility() == View.VISIBLE)
		{
		}
		
		// With the confirm field hidden, which happens only in mode 2, the button gets a 100-pixel
		// top margin instead of 0.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)submitButton.getLayoutParams();
		if (mConfirmView.getVisibility() == View.VISIBLE)
		{
		    params.topMargin = 0;
		}
		else
		{
			params.topMargin = 100;
		}
		submitButton.setLayoutParams(params);
		
		submitButton.setText(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_confirm")));
		submitButton.setOnClickListener(new View.OnClickListener()
		{
            @Override
            public void onClick(View view)
            {
            	attemptSubmit();
            }
        });
	}
	
	/**
	 * Validates every visible field, then either focuses a field with an error or sends the
	 * request for the current mode. The checks run in the order confirm, password, current, email,
	 * and each failure overwrites focusView. The focused field is therefore the last one in that
	 * order to fail: an empty password together with a bad email focuses the email field.
	 */
	public void attemptSubmit()
	{
		Map account = (Map)mAccountView.getSelectedItem();
		
		// Store values at the time of the submit attempt.
		String email = mEmailView.getText().toString();
		String current = mCurrentView.getText().toString();
		String password = mPasswordView.getText().toString();
		String confirm = mConfirmView.getText().toString();

		boolean cancel = false;
		View focusView = null;
		
		// A missing or uid-less account cancels the submit without setting any error text or
		// focus.
		if (mAccountView.getVisibility() == View.VISIBLE)
		{
			if (account == null || !account.containsKey("uid"))
			{
				cancel = true;
			}
		}
		
		if (mConfirmView.getVisibility() == View.VISIBLE)
		{
			// Check that the passwords match.
			if (!password.equals(confirm))
			{
				mConfirmView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_password_does_not_match")));
				focusView = mConfirmView;
				cancel = true;
			}
			else
			{
				mConfirmView.setError(null);
			}
		}
		
		if (mPasswordView.getVisibility() == View.VISIBLE)
		{
			// Check for a valid password.
			if (TextUtils.isEmpty(password))
			{
				mPasswordView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_this_field_is_required")));
				focusView = mPasswordView;
				cancel = true;
			}
			else if (!isPasswordValid(password))
			{
				mPasswordView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_password_is_too_short")));
				focusView = mPasswordView;
				cancel = true;
			}
			else
			{
				mPasswordView.setError(null);
			}
		}
		
		if (mCurrentView.getVisibility() == View.VISIBLE)
		{
			// Check for a valid current password.
			if (TextUtils.isEmpty(current))
			{
				mCurrentView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_this_field_is_required")));
				focusView = mCurrentView;
				cancel = true;
			}
			else if (!isPasswordValid(current))
			{
				mCurrentView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_password_is_too_short")));
				focusView = mCurrentView;
				cancel = true;
			}
			else
			{
				mCurrentView.setError(null);
			}
		}
		
		if (mEmailView.getVisibility() == View.VISIBLE)
		{
			// Check for a valid email address.
			if (TextUtils.isEmpty(email))
			{
				mEmailView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_this_field_is_required")));
				focusView = mEmailView;
				cancel = true;
			}
			else if (!isEmailValid(email))
			{
				mEmailView.setError(context.getString(MIUtils.getResourceIdByName(context.getPackageName(), "string", "mispine_email_address_is_invalid")));
				focusView = mEmailView;
				cancel = true;
			}
			else
			{
				mEmailView.setError(null);
			}
		}

		if (cancel)
		{
			// There was an error; don't submit and focus the last checked form field with an error.
			if (focusView != null)
			{
				focusView.requestFocus();
			}
		}
		else
		{
			// Shared by secure and change. Code 400 asks for privilege instead of showing a
			// message; codes below 300 mean success; codes above 1000 open a dialog; any other
			// code shows the server message as a long toast.
			MIResultHandler resultHandler = new MIResultHandler()
			{
				public void onSuccess(HashMap result, Throwable error)
				{
					MIMenuViewController.sharedManager().hideProgress();
					
					// The reply must carry an Integer under "c"; a missing code fails on unboxing.
					int code = (Integer)result.get("c");
					if (code == 400)
					{
						HUSpine.askPrivilege(MISecurityView.this.context, null);
					}
					else
					{
						Map<String, Object> data = (Map<String, Object>)result.get("d");
						String message = (String)result.get("m");
						
						if (message == null) message = "Unknown error occurred";
						message = MIUtils.translateMessage(message);
						
						// On success, the account returned under "account" in "d" replaces the
						// local copy keyed by its uid and becomes the current account. The typed
						// email and a hash of the new password are stored before saving.
						if (code < 300)
						{
							Object muid = data.get("muid");
							if (muid != null)
							{
								MIStorage.sharedManager().storage.put("muid", muid);
							}
							
							// Set current account
							HashMap user = new HashMap();
					        {
					        	if (data.containsKey("account"))
					        	{
					        		Map<String, Map> localAccounts = new HashMap<String, Map>();
									if (MIStorage.sharedManager().storage.containsKey("localAccounts"))
									{
										localAccounts = (Map<String, Map>)MIStorage.sharedManager().storage.get("localAccounts");
									}
									
									Map account = (Map<String, Object>)data.get("account");
					        		String uid = (String)account.get("uid");
									String ts = (String)account.get("ts");
					        		
					        		user.put("uid", uid);
									user.put("ts", ts);
									{
										boolean validEmail = MIUtils.validateEmail((String)account.get("email"));
										user.put("secure", validEmail);
									}
									{
										String verifier = MIUtils.verify(uid, ts);
										user.put("verifier", verifier);
									}
					        		
					        		localAccounts.put(uid, account);
					        		MIStorage.sharedManager().storage.put("localAccounts", localAccounts);
					        		MIStorage.sharedManager().storage.put("currentAccountId", uid);
					        	}
					        }
					        
							// In mode 1 the email field is hidden, so currentEmail keeps its
							// earlier value.
							if (mEmailView.getVisibility() == View.VISIBLE)
							{
								MIStorage.sharedManager().storage.put("currentEmail", email);
							}
							// The password goes into storage through MIUtils.passwordHash rather
							// than as typed.
							MIStorage.sharedManager().storage.put("currentPassword", MIUtils.passwordHash(password));
							MIStorage.sharedManager().save();
							
							Toast toast = Toast.makeText(MISecurityView.this.context, message, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
							
							// Leaves the form by returning the navigation stack to its top view.
							MISecurityView.this.navigationView.popToTopView();
						}
						else if (code > 1000)
						{
							String title = MIUtils.translateMessage("Alert");
							String btn = MIUtils.translateMessage("NO");
							String btn1 = MIUtils.translateMessage("YES");
							DialogInterface.OnClickListener listener = null;
							
							// Both buttons only close the dialog, because the negative listener
							// and the positive listener are both null.
							new AlertDialog.Builder(MISecurityView.this.context).setTitle(title).setMessage(message).setIcon(MIUtils.getResourceIdByName(MIStorage.sharedManager().context.getPackageName(), "drawable", "mispine_icon_default_small")).setNegativeButton(btn, null).setPositiveButton(btn1, listener).show();
						}
						else
						{
							Toast toast = Toast.makeText(MISecurityView.this.context, message, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
							toast.show();
						}
					}
				}
				
				// Transport failures show the throwable's message, or a fixed fallback when it has
				// none.
				public void onFailure(Object result, Throwable error)
				{
					MIMenuViewController.sharedManager().hideProgress();
					
					String message = error.getMessage();
					if (message == null) message = "Unknown error occurred";
					
					Toast toast = Toast.makeText(MISecurityView.this.context, message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}
			};
			
			HashMap<String, String> params = new HashMap<String, String>();
			// Mode 0 sends the typed email with the selected account. Mode 1 sends the account's
			// stored email, since its email field is hidden. Mode 2 sends only the email, and
			// reset supplies its own handler.
			switch (mode)
			{
			case 0:
			{
				params.put("identifier", (String)account.get("identifier"));
				params.put("uid", (String)account.get("uid"));
				params.put("email", email);
				params.put("password", password);
				params.put("confirm", confirm);
				
				secure(params, resultHandler);
				
			    break;
			}
			case 1:
			{
				params.put("identifier", (String)account.get("identifier"));
				params.put("uid", (String)account.get("uid"));
				params.put("email", (String)account.get("email"));
				params.put("current", current);
				params.put("password", password);
				params.put("confirm", confirm);
				
				change(params, resultHandler);
				
				break;
			}
			case 2:
			{
				params.put("email", email);
				
				reset(params);
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Hides the keyboard and shows progress before starting the request; the handler's onSuccess
	 * or onFailure hides the progress again.
	 */
	public void secure(Map<String, String> params, MIResultHandler resultHandler)
	{
		hideKeyboard(context);
		
		MIMenuViewController.sharedManager().showProgress();
		
		MIUsersController usersController = new MIUsersController();
		usersController.secure(params, resultHandler);
	}
	
	/**
	 * Follows the same sequence as secure but calls the controller's change operation.
	 */
	public void change(Map<String, String> params, MIResultHandler resultHandler)
	{
		hideKeyboard(context);
		
		MIMenuViewController.sharedManager().showProgress();
		
		MIUsersController usersController = new MIUsersController();
		usersController.change(params, resultHandler);
	}
	
	/**
	 * Builds its own handler. Success shows the message, then pushes a reset view in mode 0 on top
	 * of this one. Other codes follow the same 400, above-1000 and toast handling as
	 * attemptSubmit's handler.
	 */
	public void reset(Map<String, String> params)
	{
		hideKeyboard(context);
		
		MIMenuViewController.sharedManager().showProgress();
		
		MIResultHandler resultHandler = new MIResultHandler()
		{
			public void onSuccess(HashMap result, Throwable error)
			{
				MIMenuViewController.sharedManager().hideProgress();
				
				int code = (Integer)result.get("c");
				if (code == 400)
				{
					HUSpine.askPrivilege(MISecurityView.this.context, null);
				}
				else
				{
					String message = (String)result.get("m");
					if (message == null) message = "Unknown error occurred";
					message = MIUtils.translateMessage(message);
					
					if (code < 300)
					{
						Toast toast = Toast.makeText(MISecurityView.this.context, message, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
						
						MIResetView resetView = new MIResetView(MISecurityView.this.context);
						resetView.toggleView(0);
						MISecurityView.this.navigationView.pushView(resetView);
					}
					else if (code > 1000)
					{
						String title = MIUtils.translateMessage("Alert");
						String btn = MIUtils.translateMessage("NO");
						String btn1 = MIUtils.translateMessage("YES");
						DialogInterface.OnClickListener listener = null;
						
						new AlertDialog.Builder(MISecurityView.this.context).setTitle(title).setMessage(message).setIcon(MIUtils.getResourceIdByName(MIStorage.sharedManager().context.getPackageName(), "drawable", "mispine_icon_default_small")).setNegativeButton(btn, null).setPositiveButton(btn1, listener).show();
					}
					else
					{
						Toast toast = Toast.makeText(MISecurityView.this.context, message, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
						toast.show();
					}
				}
			}
			
			public void onFailure(Object result, Throwable error)
			{
				MIMenuViewController.sharedManager().hideProgress();
				
				String message = error.getMessage();
				if (message == null) message = "Unknown error occurred";
				
				Toast toast = Toast.makeText(MISecurityView.this.context, message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		};
		
		MIUsersController usersController = new MIUsersController();
		usersController.reset(params, resultHandler);
	}
	
	/**
	 * True for five or more characters, so "abcd" fails.
	 */
	private boolean isNameValid(String name) 
	{
		return (name.length() > 4);
	}
	
	/**
	 * Checks only for an '@' anywhere, so "@" alone passes.
	 */
	private boolean isEmailValid(String email) 
	{
		return (email.contains("@"));
	}

	/**
	 * True for six or more characters: "abcde" fails and "abcdef" passes.
	 */
	private boolean isPasswordValid(String password) 
	{
		return (password.length() > 5);
	}
	
	/**
	 * Does nothing when no view in the activity's window has focus, because the window token comes
	 * from the focused view.
	 */
	public static void hideKeyboard(Activity activity) 
	{
		View view = activity.getWindow().getCurrentFocus();
		if (view != null) 
		{
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
    }
}
