/*
 * Covers the account tools reached from the users dialog: securing the guest account with an
 * email, changing its password, and resetting a forgotten one. The reset code is read from the log
 * where BackendServer prints it. Each tool is opened through tool(), which goes to the help page
 * and clicks a tool button; the same decor view then holds that tool's form. Results are checked
 * through toasts and again, apart from the UI, by signing in through MIUsersController.bind with
 * the new password.
 */
package com.zalmerel.spine.huspine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmerel.spine.huvendor.MIResultHandler;
import com.zalmerel.spine.huvendor.MIStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolsTest extends SdkTest {

	/** The users dialog with the tools page open, then the page behind the given tool. */
	View tool(String button) {
		// No callback is passed; tool results are judged by toasts and by signIn.
		HUSpine.launchUsers(activity, null);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.getWindow().getDecorView(), "mispine_help_button");
		click(dialog.getWindow().getDecorView(), button);
		return dialog.getWindow().getDecorView();
	}

	void fill(View page, String current, String password, String confirm) {
		type(page, "mispine_current", current);
		type(page, "mispine_password", password);
		type(page, "mispine_confirm_password", confirm);
	}

	CharSequence error(View page, String field) {
		CharSequence error = ((TextView) page.findViewById(id(field))).getError();
		// Unlike SignUpInTest.error, this turns a missing error into null, so a test can assert
		// that a field passed its check.
		return error == null ? null : error.toString();
	}

	void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Signs in by email through the backend, as the sign-up/in form does; null when refused. */
	Object signIn(String email, String password) throws Exception {
		// Holds the c field on success or the Throwable on failure; either one makes the map
		// non-empty and ends the wait.
		final Map<String, Object> answer = new HashMap<String, Object>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", password);
		new MIUsersController().bind(params, new MIResultHandler() {
			public void onSuccess(HashMap result, Throwable error) {
				answer.put("c", result.get("c"));
			}

			public void onFailure(Object result, Throwable error) {
				answer.put("c", error);
			}
		});
		waitFor(() -> !answer.isEmpty());
		return answer.get("c");
	}

	/**
	 * Needs init first, so the device has its guest account. It dismisses the users dialog at the
	 * end so the next tool() call can launch it again.
	 */
	void secureTheGuest(String email) throws Exception {
		View page = tool("mispine_secure_button");
		type(page, "mispine_email", email);
		fill(page, "", "secret1", "secret1");
		click(page, "mispine_submit_button");
		toast("Your account is secured");
		HUSpine.dismissUsers();
	}

	@Test
	public void secureTheGuestAccountThenChangeItsPassword() throws Exception {
		init();
		secureTheGuest(email("guest"));
		// The first entry of accounts is taken to be the guest just secured; its localAccounts
		// entry must now carry the email.
		Map guest = (Map) ((List) MIStorage.sharedManager().storage.get("accounts")).get(0);
		Map kept = (Map) ((Map) MIStorage.sharedManager().storage.get("localAccounts")).get(guest.get("uid"));
		assertEquals(email("guest"), kept.get("email"));

		View page = tool("mispine_change_button");
		fill(page, "secret1", "secret2", "secret2");
		click(page, "mispine_submit_button");
		toast("Your password was changed");
		// Checks the change on the backend itself: bind with the new password must answer 200.
		assertEquals(200, signIn(email("guest"), "secret2"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheMailedCode() throws Exception {
		init();
		secureTheGuest(email("forgetful"));

		View page = tool("mispine_reset_button");
		type(page, "mispine_email", email("forgetful"));
		click(page, "mispine_submit_button");
		toast("A code was sent to " + email("forgetful"));
		// Every reset request adds a line to the server log, so the loop keeps the last match for
		// this address, the code from this request.
		Matcher mail = Pattern.compile("reset code for " + Pattern.quote(email("forgetful")) + ": (\\d+)").matcher(
				serverLog());
		String code = null;
		while (mail.find()) {
			code = mail.group(1);
		}
		// The code goes into the current field, where the change form otherwise takes the old
		// password.
		fill(page, code, "secret3", "secret3");
		click(page, "mispine_submit_button");
		toast("Your password was changed");
		assertEquals(200, signIn(email("forgetful"), "secret3"));
	}

	@Test
	public void theSecurityAndResetFormsCheckTheirFields() throws Exception {
		init();
		View page = tool("mispine_secure_button");
		// An empty email and password, plus a confirm that differs, raise all three errors in one
		// submit.
		fill(page, "", "", "x");
		click(page, "mispine_submit_button");
		assertEquals(string("mispine_this_field_is_required"), error(page, "mispine_email"));
		assertEquals(string("mispine_this_field_is_required"), error(page, "mispine_password"));
		assertEquals(string("mispine_password_does_not_match"), error(page, "mispine_confirm_password"));
		type(page, "mispine_email", "no-at-sign");
		// short has five characters and fails the length check. The confirm now matches, so its
		// earlier error must be cleared to null.
		fill(page, "", "short", "short");
		click(page, "mispine_submit_button");
		assertEquals(string("mispine_email_address_is_invalid"), error(page, "mispine_email"));
		assertEquals(string("mispine_password_is_too_short"), error(page, "mispine_password"));
		assertNull(error(page, "mispine_confirm_password"));
		HUSpine.dismissUsers();

		// Built directly rather than through the dialog; after toggleView(0) it holds the current,
		// password and confirm fields checked below.
		MIResetView reset = new MIResetView(activity);
		reset.toggleView(0);
		fill(reset, "", "secret1", "secret2");
		click(reset, "mispine_submit_button");
		assertEquals(string("mispine_this_field_is_required"), error(reset, "mispine_current"));
		assertEquals(string("mispine_password_does_not_match"), error(reset, "mispine_confirm_password"));
		// Five characters are too short both for the value in current and for the new password.
		fill(reset, "12345", "12345", "12345");
		click(reset, "mispine_submit_button");
		assertEquals(string("mispine_password_is_too_short"), error(reset, "mispine_current"));
		assertEquals(string("mispine_password_is_too_short"), error(reset, "mispine_password"));
		idle();
		// No toast shows that no request went out.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
