package com.zalmerel.spine.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.zalmerel.spine.huspine.HUSpine;

/**
 * The game's part: it starts the SDK against the backend stand-in (env 2) and shows its menu.
 */
public class GameActivity extends Activity {

	/**
	 * Logging is switched on before init so that messages written during init and sign-in already
	 * reach the log.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		setContentView(layout);

		HUSpine.setLogEnabled(true);
		HUSpine.initWithAppKey(this, "example-key", "example-secret", 2);
		layout.addView(HUSpine.getSpineMenu(this));
	}
}
