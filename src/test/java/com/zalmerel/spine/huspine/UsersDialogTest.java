/*
 * Tests the users dialog opened by launchUsers: picking the stored account, deleting extra
 * accounts from the device, moving to sign-up/in and to the tools, and the Korean agreement pages.
 * It also tests how askPrivilege opens the dialog, the sign-up/in page or an alert, depending on
 * the answer. Tests read and seed MIStorage.sharedManager().storage directly, so they depend on
 * its keys localAccounts, currentAccountId, agreement and appKey. The user map receives the
 * callback parameters; if it is still empty after a wait, no account was handed back.
 */
package com.zalmerel.spine.huspine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalmerel.spine.huvendor.MIResultHandler;
import com.zalmerel.spine.huvendor.MIStorage;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class UsersDialogTest extends SdkTest {

	final Map<String, Object> user = new HashMap<String, Object>();

	Dialog users() {
		HUSpine.launchUsers(activity, params -> user.putAll(params));
		idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void pickingAnAccountSignsItInWithAVerifier() throws Exception {
		init();
		Dialog dialog = users();
		Spinner accounts = dialog.findViewById(id("mispine_email"));
		// After init the device holds one account, the guest that BackendServer.device creates for
		// a guid it has not seen.
		assertEquals(1, accounts.getAdapter().getCount());
		click(dialog.getWindow().getDecorView(), "mispine_submit_button");
		waitFor(() -> !user.isEmpty());

		assertEquals(Boolean.FALSE, user.get("secure"));
		String uid = (String) user.get("uid");
		// The verifier must match the uid and ts it was issued with; replacing ts with 0 must make
		// it fail.
		assertTrue(HUSpine.verifyUid(uid, (String) user.get("ts"), (String) user.get("verifier")));
		assertFalse(HUSpine.verifyUid(uid, "0", (String) user.get("verifier")));
		// Picking also stores the uid as the current account and closes the dialog.
		assertEquals(uid, MIStorage.sharedManager().storage.get("currentAccountId"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void anAccountIsDeletedFromTheDeviceOnlyWhenThereAreOthers() throws Exception {
		init();
		// Seeds a second account into localAccounts with the same fields the backend's accounts
		// carry; deleting row 1 below removes it, so that row is this account.
		Map localAccounts = (Map) MIStorage.sharedManager().storage.get("localAccounts");
		Map other = new HashMap();
		other.put("uid", "other");
		other.put("identifier", "DEFAULT");
		other.put("email", "other@example.com");
		other.put("display", "other@example.com");
		other.put("date", "2001-01-01 00:00:00");
		localAccounts.put("other", other);
		Spinner accounts = users().findViewById(id("mispine_email"));
		assertEquals(2, accounts.getAdapter().getCount());
		FrameLayout parent = new FrameLayout(activity);
		View oldest = accounts.getAdapter().getDropDownView(1, null, parent);
		View delete = oldest.findViewById(id("mispine_accessoryButton"));
		// With two accounts the row shows its delete button, and confirming the alert removes the
		// account from storage and from the adapter.
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertNull(((Map) MIStorage.sharedManager().storage.get("localAccounts")).get("other"));
		assertEquals(1, accounts.getAdapter().getCount());
		View last = accounts.getAdapter().getDropDownView(0, null, parent);
		// With one account left the delete button is hidden, so the last account cannot be
		// removed.
		assertEquals(View.GONE, last.findViewById(id("mispine_accessoryButton")).getVisibility());
	}

	@Test
	public void theDialogLeadsToSignUpInAndToTools() throws Exception {
		init();
		Dialog dialog = users();
		// Toggle leads to the sign-up form (it has the confirm field), back returns to the account
		// picker, and help shows the tools page with the reset button.
		click(dialog.getWindow().getDecorView(), "mispine_toggle_button");
		assertNotNull(dialog.findViewById(id("mispine_confirm_password")));
		click(dialog.getWindow().getDecorView(), "mispine_button_back");
		assertNotNull(dialog.findViewById(id("mispine_email")));
		click(dialog.getWindow().getDecorView(), "mispine_help_button");
		assertNotNull(dialog.findViewById(id("mispine_reset_button")));
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void inKoreaBothAgreementsComeFirst() throws Exception {
		init();
		Dialog dialog = users();
		View page = dialog.getWindow().getDecorView();
		// Under the Korean locale there is no account picker at first; the agreement page comes
		// before it.
		assertNull(dialog.findViewById(id("mispine_email")));
		click(page, "agree1");
		// agree1 opens the first agreement, whose text must be MIAgreeView.agreement and contain
		// the asserted Korean heading.
		assertEquals(MIAgreeView.agreement, ((TextView) dialog.findViewById(id("textAgreement"))).getText().toString());
		assertTrue(MIAgreeView.agreement.contains("게임이용약관"));
		click(page, "mispine_button_back");
		View submit = dialog.findViewById(id("mispine_submit_button"));
		((CheckBox) dialog.findViewById(id("checkAgree1"))).performClick();
		// Submit stays disabled until both checkboxes are ticked.
		assertFalse(submit.isEnabled());
		((CheckBox) dialog.findViewById(id("checkAgree2"))).performClick();
		assertTrue(submit.isEnabled());
		submit.performClick();

		// Accepting stores agreement as "1" and moves on to the picker; a later launch skips the
		// agreement, as the last assertion checks.
		assertEquals("1", MIStorage.sharedManager().storage.get("agreement"));
		assertNotNull(dialog.findViewById(id("mispine_email")));
		HUSpine.dismissUsers();
		assertNotNull(users().findViewById(id("mispine_email")));
	}

	@Test
	public void askPrivilegeOpensUsersThenSignInOnceTheDeviceIsUnbound() throws Exception {
		init();
		// While the device still has accounts, askPrivilege opens the users dialog (an
		// MINavigationView) on the account picker.
		HUSpine.askPrivilege(activity, params -> user.putAll(params));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MINavigationView);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(id("mispine_email")));
		HUSpine.dismissUsers();

		final Map<String, Object> unbound = new HashMap<String, Object>();
		// The device is unbound through MIUsersController.destroy. After it answers, askPrivilege
		// must open a new dialog on the page with the confirm field instead of the picker.
		new MIUsersController().destroy(new HashMap(), new MIResultHandler() {
			public void onSuccess(HashMap result, Throwable error) {
				unbound.putAll(result);
			}

			public void onFailure(Object result, Throwable error) {
			}
		});
		waitFor(() -> !unbound.isEmpty());
		HUSpine.askPrivilege(activity, params -> user.putAll(params));
		waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof MINavigationView);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(id("mispine_confirm_password")));
	}

	@Test
	public void askPrivilegeAlertsOtherCodesAndOffersARetryOffline() throws Exception {
		init();
		// Without appKey in storage, the alert must show Invalid app key, the message
		// BackendServer.route gives any request whose ak is empty.
		MIStorage.sharedManager().storage.remove("appKey");
		HUSpine.askPrivilege(activity, params -> user.putAll(params));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Invalid app key", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Going by the message asserted below, initialising again with 9 as the last argument
		// leads to a connection failure. The earlier alert is kept so the wait can tell the new
		// one apart.
		HUSpine.initWithAppKey(activity, "key", "secret", 9);
		final AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		HUSpine.askPrivilege(activity, params -> user.putAll(params));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Failed to connect to server, please check your network connection and try again later",
				shadowOf(offline).getMessage().toString());
		// The negative button is the retry; clicking it must bring up another alert without the
		// callback ever receiving an account.
		assertEquals("Try again", offline.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != offline);
		assertTrue(user.isEmpty());
	}
}
