package com.zalmerel.spine.huspine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalmerel.spine.huvendor.MIHTTPRequestManager;
import com.zalmerel.spine.huvendor.MIStorage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * Runs the SDK under Robolectric against the backend stand-in (stubs/backend/server.sh), with each
 * test starting from fresh SDK state and a new device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

	protected Activity activity;

	/**
	 * Sets every static field whose type is its own class back to null, so a test never sees
	 * instances made by an earlier one. Static fields of any other type keep their values from
	 * test to test.
	 */
	@Before
	public void freshState() throws Exception {
		for (Class<?> type : new Class<?>[] { MIStorage.class, MIMenuViewController.class,
				MIAnnouncementManager.class, MIHTTPRequestManager.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// startView is static but is not a field of those classes, so it is reset here by hand.
		MIAgreeView.startView = "";
		// Each test gets a new activity, since dialogs and toasts belong to the activity they were
		// shown on.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs the callbacks the SDK posted to the main thread, so the condition
			// sees their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The condition is checked before the deadline, so a condition that first holds at the
			// deadline still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The sleep gives background requests time to be answered between checks.
			Thread.sleep(20);
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** initWithAppKey on the backend stand-in, until the device sign-in is answered. */
	protected void init() throws Exception {
		HUSpine.initWithAppKey(activity, "key", "secret", 2);
		waitFor(() -> MIStorage.sharedManager().storage.containsKey("localAccounts"));
	}

	/** An email address no earlier run has registered on the long-running backend stand-in. */
	protected String email(String name) {
		// Needs a device ID of at least eight characters, or substring throws.
		return name + "." + HUSpine.getDeviceID().substring(0, 8) + "@example.com";
	}

	/** What the backend stand-in printed: the mail it would send and what it records. */
	protected String serverLog() throws Exception {
		return new String(Files.readAllBytes(Paths.get(".stub/server.log")), StandardCharsets.UTF_8);
	}

	protected int id(String name) {
		// getIdentifier gives 0 for an unknown name, so a mistyped name fails later as a null
		// view.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	protected String string(String name) {
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	protected void type(View root, String field, String text) {
		((TextView) root.findViewById(id(field))).setText(text);
	}

	protected void click(View root, String button) {
		root.findViewById(id(button)).performClick();
	}
}
