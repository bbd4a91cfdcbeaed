package com.zalmerel.spine.huspine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MIPaymentActivity extends Activity {

	MIPaymentController miPaymentController = null;
	boolean started = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the checkout flow once; the controller is expected to set miPaymentController to
		// receive results. A screen recreated after a configuration change finds started in its
		// saved state and takes over the flow that is running.
		started = savedInstanceState != null && savedInstanceState.getBoolean("started");
		if (!started) {
			started = true;
			String identifier = getIntent().getStringExtra("identifier");
			MIMenuViewController.sharedManager().showCheckoutCallback(this, identifier);
		} else {
			MIMenuViewController.sharedManager().resumeCheckoutCallback(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("started", started);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arriving before a controller is attached are dropped.
		if (miPaymentController != null) {
			miPaymentController.onActivityResult(requestCode, resultCode, data);
		}
	}

}
