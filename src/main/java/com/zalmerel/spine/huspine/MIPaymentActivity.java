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
		// Starts the checkout flow once per activity instance; the controller is expected to set
		// miPaymentController to receive results.
		if (!started) {
			started = true;
			String identifier = getIntent().getStringExtra("identifier");
			MIMenuViewController.sharedManager().showCheckoutCallback(this, identifier);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arriving before a controller is attached are dropped.
		if (miPaymentController != null) {
			miPaymentController.onActivityResult(requestCode, resultCode, data);
		}
	}

}
