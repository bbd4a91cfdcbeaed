package com.zalmerel.spine.huspine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import com.zalmerel.spine.huvendor.MIStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class UsersDialogTest extends SdkTest {

	@Test
	public void pickingAnAccountSignsItInWithAVerifier() throws Exception {
		HUSpine.initWithAppKey(activity, "key", "secret", 2);
		waitFor(() -> MIStorage.sharedManager().storage.containsKey("localAccounts"));
		final Map<String, Object> user = new HashMap<String, Object>();
		HUSpine.launchUsers(activity, params -> user.putAll(params));
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner accounts = dialog.findViewById(id("mispine_email"));
		assertEquals(1, accounts.getAdapter().getCount());
		dialog.findViewById(id("mispine_submit_button")).performClick();
		waitFor(() -> !user.isEmpty());

		assertEquals(Boolean.FALSE, user.get("secure"));
		assertTrue(HUSpine.verifyUid((String) user.get("uid"), (String) user.get("ts"), (String) user.get("verifier")));
		assertFalse(dialog.isShowing());
	}

	int id(String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}
}
