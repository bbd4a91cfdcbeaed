/*
 * Checks the SDK's start-up and shared helpers. init signs the device in and fills storage, and
 * storage and the device id survive a reset through the saved preferences. A bound game account
 * reaches the server log, and messages and logging follow the settings.
 */
package com.zalmerel.spine.huspine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalmerel.spine.huvendor.MIStorage;

import com.zalmerel.spine.huvendor.MIUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;


import java.util.List;
import java.util.Map;

public class HUSpineTest extends SdkTest {

	@Test
	public void initSignsTheDeviceInAndKeepsItsGuestAccount() throws Exception {
		HUSpine.initWithAppKey(activity, "key", "secret", 2);
		final Map storage = MIStorage.sharedManager().storage;
		// Sign-in answers asynchronously, so the test waits for localAccounts to appear.
		waitFor(() -> storage.containsKey("localAccounts"));

		assertNotNull(storage.get("muid"));
		List<Map> accounts = (List<Map>) storage.get("accounts");
		assertEquals(1, accounts.size());
		Map guest = accounts.get(0);
		// The one account is a guest with an empty email, and localAccounts maps its uid to that
		// same account.
		assertEquals("", guest.get("email"));
		assertEquals(guest, ((Map) storage.get("localAccounts")).get(guest.get("uid")));
	}

	@Test
	public void anEmptyKeyStopsBeforeSignIn() {
		HUSpine.initWithAppKey(activity, "", "secret", 2);
		// With an empty key, neither the key nor the secret is stored.
		assertEquals(null, MIStorage.sharedManager().storage.get("appKey"));
		assertEquals(null, MIStorage.sharedManager().settings.get("appSecret"));
	}

	@Test
	public void theDeviceAndItsStorageAreKeptAcrossLaunches() throws Exception {
		initSignsTheDeviceInAndKeepsItsGuestAccount();
		String device = HUSpine.getDeviceID();
		Object muid = MIStorage.sharedManager().storage.get("muid");
		// Drops the in-memory state; read() then restores it from the saved preferences.
		freshState();
		MIStorage.sharedManager().setContext(activity.getApplicationContext());
		MIStorage.sharedManager().read();
		assertEquals(device, HUSpine.getDeviceID());
		assertEquals(muid, MIStorage.sharedManager().storage.get("muid"));

		MIStorage.sharedManager().storage.remove("muid");
		MIStorage.sharedManager().storage.remove("localAccounts");
		MIStorage.sharedManager().save();
		// Signing in again with the kept guid gives back the same muid.
		init();
		assertEquals(muid, MIStorage.sharedManager().storage.get("muid"));
	}

	@Test
	public void aBoundGameAccountIsRecorded() throws Exception {
		init();
		// bindGameAccount sends this id as the account's uid, as the logged line shows.
		MIStorage.sharedManager().storage.put("currentAccountId", "1234");
		HUSpine.bindGameAccount("hero-" + HUSpine.getDeviceID(), "server-7");
		String line = "game account: uid=1234 gameAccountId=hero-" + HUSpine.getDeviceID() + " gameServer=server-7";
		waitFor(() -> serverLog().contains(line));
	}

	@Test
	public void messagesFollowTheLanguageAndLogsTheSetting() {
		HUSpine.setDefaultLanguage("ko");
		assertEquals("확인", MIUtils.translateMessage("OK"));
		// A message missing from the table comes back unchanged.
		assertEquals("Invalid app key", MIUtils.translateMessage("Invalid app key"));
		// For fr, OK comes back unchanged.
		HUSpine.setDefaultLanguage("fr");
		assertEquals("OK", MIUtils.translateMessage("OK"));

		// Dropped, since logging stays off until setLogEnabled(true).
		MIUtils.log("HUSpine", "hidden");
		HUSpine.setLogEnabled(true);
		MIUtils.log("HUSpine", "shown");
		assertEquals(1, ShadowLog.getLogsForTag("HUSpine").size());
		assertEquals("shown", ShadowLog.getLogsForTag("HUSpine").get(0).msg);
	}
}
