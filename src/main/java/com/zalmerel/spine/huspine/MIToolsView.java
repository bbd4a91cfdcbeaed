/*
 * Shows a tools page with three buttons, each of which pushes an account-security view onto the
 * shared navigation stack. toggleView must be called after construction to wire the buttons, as
 * the sign-up view's help button does before pushing this view. The secure and change buttons
 * first fill dataSource from the stored local accounts, filtered by whether each has a usable
 * email. They then open the security view in mode 0 or 1, or show a notice dialog when no account
 * qualifies. The reset button opens mode 2 with no account list.
 */
package com.zalmerel.spine.huspine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalmerel.spine.huvendor.MIStorage;
import com.zalmerel.spine.huvendor.MIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class MIToolsView extends MINavigatedView {
    
    /**
     * Used for resource-name lookups and as the context of the dialogs and security views.
     */
    private Activity context;
    /**
     * Filled by loadDataSource just before each security view is pushed, and then assigned to that
     * view's dataSource field.
     */
    public List<Map<String, Object>> dataSource;

    /**
     * Inflates the tools layout by resource name. The buttons are wired only when toggleView runs.
     */
    public MIToolsView(Activity context) {
        super(context);
        
        this.context = context;
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        LinearLayout subView = (LinearLayout)View.inflate(context, MIUtils.getResourceIdByName(context.getPackageName(), "layout", "mispine_tools"), null);
        addView(subView, layoutParams);
    }

    /**
     * Casts the context to Activity and does not inflate the tools layout.
     */
    public MIToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = (Activity)context;
    }
    
    @Override
    public void viewWillApprear(boolean animated) {
        
        
    }
    
    /**
     * Collects accounts whose identifier is DEFAULT in any letter case and that have an email
     * entry. It keeps those with a usable email when needsEmail is true, or those without one when
     * it is false. The result is ordered newest first and stored in dataSource.
     */
    private void loadDataSource(boolean needsEmail) {
        
        // With no stored localAccounts, this empty map leads to an empty list.
        Map<String, Map> localAccounts = new HashMap<String, Map>();
        if(MIStorage.sharedManager().storage.containsKey("localAccounts")) {
            
            localAccounts = (Map<String, Map>)MIStorage.sharedManager().storage.get("localAccounts");
        }
        
        List accounts = new ArrayList();
        Iterator<Map> it = localAccounts.values().iterator();
        while(it.hasNext()) {
            
            Map account = it.next();
            String identifier = (String)account.get("identifier");
            if(identifier.equalsIgnoreCase("DEFAULT")) {
                
                if(account.containsKey("email")) {
                    
                    // Each account that gets this far is tagged with an image resource id built
                    // from its lowercased identifier.
                    account.put("image", MIUtils.getResourceIdByName(context.getPackageName(), "drawable", "mispine_icon_" + identifier.toLowerCase()));
                    
                    String email = (String)account.get("email");
                    boolean emailValid = true;
                    // An email counts as usable when it is longer than one character and contains
                    // @: "a@" passes, while "ab" and "" fail.
                    if(email.length() > 1 && email.contains("@")) {
                        
                        emailValid = true;
                    }
                    else {
                        
                        emailValid = false;
                    }
                    
                    if(emailValid && needsEmail) {
                    	
                    	accounts.add(account);
                    }
                    else if(!emailValid && !needsEmail) {
                    	
                    	accounts.add(account);
                    }
                }
            }
        }
        
        // sort accounts by date, newest first
        Collections.sort(accounts, new Comparator<Map>() {
            // Compares parsed date strings in ascending order, and the reverse below makes it
            // newest first. For example, accounts dated three, one and two days ago end up as one,
            // two, three days ago.
            public int compare(Map m1, Map m2) {
                
                String d1 = (String)m1.get("date");
                String d2 = (String)m2.get("date");
                Date date1 = MIUtils.dateFromString(d1);
                Date date2 = MIUtils.dateFromString(d2);
                return date1.compareTo(date2);
            }
        });
        Collections.reverse(accounts);

        dataSource = accounts;
    }
    
    public void toggleView() {
        
        // The buttons are looked up by resource name, so they exist only if the activity
        // constructor inflated the layout.
        Button secureButton = (Button)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_secure_button"));
        Button changeButton = (Button)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_change_button"));
        Button resetButton = (Button)findViewById(MIUtils.getResourceIdByName(context.getPackageName(), "id", "mispine_reset_button"));

        secureButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                
                // False selects accounts without a usable email, and security view mode 0 receives
                // them.
                loadDataSource(false);
                
                if(dataSource.size() > 0) {
                
                    MISecurityView securityView = new MISecurityView(context);
                    securityView.dataSource = dataSource;
                    securityView.toggleView(0);
                
                    navigationView.pushView(securityView);
                }
                else {
                	
                	String alert = MIUtils.translateMessage("Congratulations");
                	String msg = MIUtils.translateMessage("All your guest accounts are securely bound to an email address");
                	String btn = MIUtils.translateMessage("Cheers!");

                	new AlertDialog.Builder(context)
                	.setTitle(alert)
                	.setMessage(msg)
                	.setIcon(MIUtils.getResourceIdByName(MIStorage.sharedManager().context.getPackageName(), "drawable", "mispine_icon_default_small"))
                	.setNegativeButton(btn, null).show();
                }
            }
        });
        
        changeButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                
                // True selects accounts that already have a usable email, for mode 1.
                loadDataSource(true);
                
                if(dataSource.size() > 0) {
                
                    MISecurityView securityView = new MISecurityView(context);
                    securityView.dataSource = dataSource;
                    securityView.toggleView(1);
                
                    navigationView.pushView(securityView);
                }
                else {
                	
                	String alert = MIUtils.translateMessage("Notice");
                    String msg = MIUtils.translateMessage("You don't have any account that was bound to an email address and password");
                    String btn = MIUtils.translateMessage("OK");

                    new AlertDialog.Builder(context)
                    .setTitle(alert)
                    .setMessage(msg)
                    .setIcon(MIUtils.getResourceIdByName(MIStorage.sharedManager().context.getPackageName(), "drawable", "mispine_icon_default_small"))
                    .setNegativeButton(btn, null).show();	
                }
           }
        });
        
        resetButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                
                // Reset passes no account list, so dataSource is not set on the security view.
                MISecurityView securityView = new MISecurityView(context);
                securityView.toggleView(2);
                navigationView.pushView(securityView);
            }
        });
    }
    
    public static void hideKeyboard(Activity activity) {
        
        // Does nothing when nothing in the window has focus, because the window token comes from
        // the focused view.
        View v = activity.getWindow().getCurrentFocus();
        if(v != null) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
