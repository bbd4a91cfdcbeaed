/*
 * Shows a list of row maps passed in the launching intent and returns the tapped row's index and
 * identifier as the activity result. onCreate registers a result intent that defaults to success
 * false with code 201, reads the rows and binds them through a SimpleAdapter. A row tap writes
 * success true, code 200, index and identifier and then finishes. The left navigation button, menu
 * items and key presses write success false and code 405 instead. Every layout passes through
 * setContentView, which wraps it in a navigation bar whose views are found by resource name.
 */
package com.zalmerel.spine.huspine;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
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

public class MISelectorActivity extends Activity {
	String TAG = "MISelectorActivity";
	ListView mListView;
	View mProgressView;
	/**
	 * Registered once with setResult in onCreate; later putExtra calls change this same object, so
	 * the extras present at finish are the ones the caller receives.
	 */
	Intent iResult;

	LinearLayout navigationView;
	TextView titleLabel;
	Button leftButton;
	Button rightButton;
	
	List<Map<String, Object>> dataSource;
	
	String processingIdentifier;
	int processingIndex;
	/**
	 * Set on the first row tap and never cleared, so any further taps that arrive before the
	 * activity closes are ignored.
	 */
	boolean processing;
	
	AdapterView.OnItemClickListener mOnClickListItemListener = new AdapterView.OnItemClickListener() 
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	if(!processing){
            	processing = true;
            	processingIndex = position;
            	Map<String,Object> channel = dataSource.get(processingIndex);
            	// The row's "identifier" entry must be a String or the cast throws; a missing key
            	// only gives a null identifier.
            	processingIdentifier = (String) channel.get("identifier");
            	iResult.putExtra("success", true);
            	iResult.putExtra("code", 200);
            	iResult.putExtra("index", processingIndex);
            	iResult.putExtra("identifier", processingIdentifier);
        		finish();
           }
        }
    };
	
	/**
	 * titleLabel is assigned inside setContentView, so calling this before any content is set
	 * throws a NullPointerException.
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
	
	@Override
	public void setContentView(View view) {
	    // Every content view is placed inside the navigation-controller layout, and the bar's
	    // views are looked up by name through MIUtils, so that layout must define each of these
	    // ids.
	    navigationView = (LinearLayout) View.inflate(this, MIUtils.getResourceIdByName(this.getPackageName(), "layout", "mispine_navigation_controller"), null);
	    LinearLayout containerView = (LinearLayout) navigationView.findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_container"));
	    leftButton = (Button)navigationView.findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_button_left"));
	    rightButton = (Button)navigationView.findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_button_right"));
	    titleLabel = (TextView)navigationView.findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_titleLabel"));
	
	    containerView.addView(view);
	
		
	    leftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
	        	// The left button acts as cancel: success false and code 405 replace the 201
	        	// default before the screen closes.
	        	iResult.putExtra("success", false);
	        	iResult.putExtra("code", 405);
	    		finish();
	        }
	    });
		
	    rightButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
	        	
	        }
	    });
		
	    super.setContentView(navigationView);
	}
	  
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

        // getActionBar exists only from Honeycomb on; on older versions only the no-title feature
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ActionBar ab = getActionBar();
                if (ab != null) {
                    ab.hide();
                }
            }
        }
        
		// Goes through the overridden setContentView, so the list layout sits inside the bar's
		// container before the ids below are looked up.
		setContentView(MIUtils.getResourceIdByName(this.getPackageName(), "layout", "mispine_tableview"));
		mListView = (ListView) findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_list"));
		mProgressView = findViewById(MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_progress"));

    	iResult = new Intent();
    	iResult.putExtra("success", false);
    	iResult.putExtra("code", 201);
        // Until a row tap or a cancel path overwrites the extras, the caller gets success false
        // with code 201 under result code 18964.
        setResult(18964, iResult);
        
		// The rows sit under a "dataSource" key inside a serializable map passed as the
		// "dataSource" extra; if either is absent, the screen shows an empty list.
		Map idataSource = (Map)getIntent().getSerializableExtra("dataSource");
		if(idataSource != null)
			dataSource = (List<Map<String, Object>>) idataSource.get("dataSource");
		if(dataSource == null)
			dataSource = new ArrayList<Map<String,Object>>();
		
		// -1 means no row has been chosen yet.
		processingIndex = -1;
		processing = false;
		showProgress(processing);
		reloadListView();
	}
	
	
	/**
	 * Builds a new SimpleAdapter over dataSource that maps each row's "title", "desc" and "image"
	 * values to the cell's label, detail label and image view; mListView must already be found.
	 */
	protected void reloadListView(){
	    SimpleAdapter adapter = new SimpleAdapter(this, dataSource, MIUtils.getResourceIdByName(this.getPackageName(), "layout", "mispine_listview_cell"),
                        								new String[] {"title", "desc", "image"}, 
                        								new int[] {MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_titleLabel"), 
	        													   MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_detailLabel"), 
	        													   MIUtils.getResourceIdByName(this.getPackageName(), "id", "mispine_imageView")});
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(mOnClickListItemListener);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void showProgress(final boolean show) {
		
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        super.onActivityResult(requestCode, resultCode, i);
    }
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	}
	
	/*****************************
	 *OnOptionItemsSelected Event*
	 *****************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return true;
	}
	
	/**
	 * Any menu item cancels with code 405 and closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
 	
    	// process item
    	iResult.putExtra("success", false);
    	iResult.putExtra("code", 405);
		finish();
		
		return true;
	}

    /**
     * Every key press, not only back, overwrites the result with success false and code 405 before
     * the default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// process item
    	iResult.putExtra("success", false);
    	iResult.putExtra("code", 405);
    	
        return super.onKeyDown(keyCode, event);
    }
	
}
