package com.zalmerel.spine.huspine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zalmerel.spine.huvendor.MIHTTPRequestManager;
import com.zalmerel.spine.huvendor.MIStorage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Runs the SDK under Robolectric against the backend stand-in (stubs/backend/server.sh), with each
 * test starting from fresh SDK state and a new device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

	protected Activity activity;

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
		MIAgreeView.startView = "";
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
