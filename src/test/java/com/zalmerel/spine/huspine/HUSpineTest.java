package com.zalmerel.spine.huspine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zalmerel.spine.huvendor.MIStorage;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class HUSpineTest extends SdkTest {

	@Test
	public void initSignsTheDeviceInAndKeepsItsGuestAccount() throws Exception {
		HUSpine.initWithAppKey(activity, "key", "secret", 2);
		final Map storage = MIStorage.sharedManager().storage;
		waitFor(() -> storage.containsKey("localAccounts"));

		assertNotNull(storage.get("muid"));
		List<Map> accounts = (List<Map>) storage.get("accounts");
		assertEquals(1, accounts.size());
		Map guest = accounts.get(0);
		assertEquals("", guest.get("email"));
		assertEquals(guest, ((Map) storage.get("localAccounts")).get(guest.get("uid")));
	}
}
