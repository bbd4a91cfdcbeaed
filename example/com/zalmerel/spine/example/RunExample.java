/*
 * Starts GameActivity under Robolectric, which runs the SDK's init. It then polls until the device
 * sign-in has filled localAccounts in the shared storage, prints the muid and the accounts, and
 * opens the users dialog to print each account its email spinner offers. The main looper is idled
 * between polls so that callbacks posted to it can run.
 */
package com.zalmerel.spine.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;

import com.zalmerel.spine.huspine.HUSpine;
import com.zalmerel.spine.huvendor.MIStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * Starts GameActivity in Robolectric, the Android host here, and prints what the SDK keeps and
 * what its users dialog offers. Run by example/run.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void run() throws Exception {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Map storage = MIStorage.sharedManager().storage;
		// At most 500 rounds of 20 ms, about 10 s in all. Each round idles the main looper so that
		// the answer's callbacks can store their results.
		for (int i = 0; i < 500 && !storage.containsKey("localAccounts"); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		if (!storage.containsKey("localAccounts")) {
			throw new AssertionError("the device sign-in was not answered within 10 s");
		}
		System.out.println("muid: " + storage.get("muid"));
		System.out.println("local accounts: " + storage.get("localAccounts"));

		HUSpine.launchUsers(game, null);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog users = ShadowDialog.getLatestDialog();
		// The spinner's id is looked up by name at run time.
		Spinner list = users.findViewById(game.getResources().getIdentifier("mispine_email", "id", game.getPackageName()));
		System.out.println("users dialog offers:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each spinner item is a map holding at least display and uid.
			Map account = (Map) list.getAdapter().getItem(i);
			System.out.println("  " + account.get("display") + " (uid " + account.get("uid") + ")");
		}
	}
}
