/*
 * Drives the SDK's sign-up and sign-in screens under Robolectric against BackendServer. Each test
 * calls init(), then opens the dialog or MISignUpInActivity, fills fields by their resource id
 * names and clicks. It then polls the main looper until a callback, a toast or a view change shows
 * the request has finished. The shared user map collects what the launchSignin callback hands
 * back, so tests clear it between steps and wait on !user.isEmpty(). Addresses come from email(),
 * so accounts left on the long-running backend by earlier runs do not collide.
 */
package com.zalmerel.spine.huspine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalmerel.spine.huvendor.MIStorage;
import com.zalmerel.spine.huvendor.MIUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class SignUpInTest extends SdkTest {

	/**
	 * Filled by the launchSignin callbacks; while it is empty no sign-in has been reported, which
	 * is what the waitFor conditions rely on.
	 */
	final Map<String, Object> user = new HashMap<String, Object>();

	/** The sign-up/in dialog, in sign-up mode when signUp, with the fields filled and submitted. */
	Dialog submit(boolean signUp, String email, String password, String confirm) {
		HUSpine.launchSignin(activity, params -> user.putAll(params));
		// The dialog only appears once the main looper has run, so idle() must come before
		// getLatestDialog or it would return an older dialog.
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog opens in sign-in mode; the toggle switches it to sign-up.
		if (signUp) {
			click(dialog.getWindow().getDecorView(), "mispine_toggle_button");
		}
		View form = dialog.getWindow().getDecorView();
		type(form, "mispine_email", email);
		type(form, "mispine_password", password);
		// The confirm field is filled in both modes; in sign-in mode it is hidden (see
		// unknownEmailSwitchesToSignUp), so the text has no effect there.
		type(form, "mispine_confirm_password", confirm);
		click(form, "mispine_submit_button");
		return dialog;
	}

	/**
	 * Returns the inline error left by the form's field checks; callers call toString on it, so a
	 * field without an error would throw here.
	 */
	CharSequence error(Dialog dialog, String field) {
		return ((TextView) dialog.findViewById(id(field))).getError();
	}

	@Test
	public void signUpThenSignInWithTheSamePasswordAndAWrongOne() throws Exception {
		init();
		Dialog signUp = submit(true, email("ann"), "secret1", "secret1");
		waitFor(() -> !user.isEmpty());
		assertFalse(signUp.isShowing());
		// An account created by email reports secure as TRUE, unlike the picked guest account in
		// UsersDialogTest, which reports FALSE.
		assertEquals(Boolean.TRUE, user.get("secure"));
		String uid = (String) user.get("uid");
		String kept = (String) MIStorage.sharedManager().storage.get("currentPassword");
		// The stored currentPassword must not contain the bare MD5 of the password, so keeping the
		// plain digest would fail this check.
		assertFalse(kept.contains(MIUtils.md5("secret1".getBytes())));

		user.clear();
		submit(false, email("ann"), "secret1", "");
		waitFor(() -> !user.isEmpty());
		// Signing in with the same email must give back the same uid, and the stored
		// currentPassword must differ between the two sign-ins even though the password is
		// unchanged.
		assertEquals(uid, user.get("uid"));
		assertFalse(kept.equals(MIStorage.sharedManager().storage.get("currentPassword")));

		// A wrong password leaves user untouched, so the failure is seen only through the toast,
		// which carries BackendServer.bind's code 401 message.
		submit(false, email("ann"), "wrong-password", "");
		waitFor(() -> "The password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void eachActivityShowsItsOwnProgressDialog() throws Exception {
		init();
		// An unregistered email makes the sign-in fail, and the progress dialog shown while it
		// runs must belong to the current activity.
		submit(false, email("nobody"), "secret1", "");
		idle();
		assertEquals(activity, ShadowDialog.getLatestDialog().getOwnerActivity());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		HUSpine.dismissUsers();
		idle();

		// The same submit is repeated on a new activity; its progress dialog must then be owned by
		// the new activity, not the finished one.
		activity.finish();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		submit(false, email("nobody"), "secret1", "");
		idle();
		assertEquals(activity, ShadowDialog.getLatestDialog().getOwnerActivity());
	}

	@Test
	public void fieldChecksStopTheSubmit() throws Exception {
		init();
		// In sign-in mode, an empty email and an empty password each get the required-field error.
		Dialog dialog = submit(false, "", "", "");
		assertEquals(string("mispine_this_field_is_required"), error(dialog, "mispine_email").toString());
		assertEquals(string("mispine_this_field_is_required"), error(dialog, "mispine_password").toString());

		// In sign-up mode, an address without an at sign, a three-character password and a confirm
		// that differs each get their own error.
		dialog = submit(true, "not-an-email", "123", "456");
		assertEquals(string("mispine_email_address_is_invalid"), error(dialog, "mispine_email").toString());
		assertEquals(string("mispine_password_is_too_short"), error(dialog, "mispine_password").toString());
		assertEquals(string("mispine_password_does_not_match"), error(dialog, "mispine_confirm_password").toString());
		idle();
		// No toast after idling shows the checks stopped the submit before any request was
		// answered.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTypedNameCompletesWithEachProvider() throws Exception {
		init();
		Dialog dialog = submit(false, "", "", "");
		ListAdapter suggestions = ((AutoCompleteTextView) dialog.findViewById(id("mispine_email"))).getAdapter();
		((Filterable) suggestions).getFilter().filter("bob");
		waitFor(() -> suggestions.getCount() == 9);
		assertEquals("bob@gmail.com", suggestions.getItem(0));
		((Filterable) suggestions).getFilter().filter("bob@h");
		waitFor(() -> suggestions.getCount() == 1);
		assertEquals("bob@hotmail.com", suggestions.getItem(0));
	}

	@Test
	public void unknownEmailSwitchesToSignUp() throws Exception {
		init();
		Dialog dialog = submit(false, email("nobody"), "secret1", "");
		View confirm = dialog.findViewById(id("mispine_confirm_password"));
		// Right after submit the confirm field is still hidden. It appears only when the answer
		// for the unregistered email arrives, with the toast text of BackendServer.bind's code
		// 402.
		assertEquals(View.GONE, confirm.getVisibility());
		waitFor(() -> confirm.getVisibility() == View.VISIBLE);
		assertEquals("This email address is not registered yet, please sign up", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDeviceWithAnAccountIsUnboundBeforeASecondSignUp() throws Exception {
		init();
		// The first sign-up binds an email account to this device. A second sign-up from the same
		// device then gets BackendServer.bind's code 4030 message, shown as an alert.
		submit(true, email("first"), "secret1", "secret1");
		waitFor(() -> !user.isEmpty());
		String first = (String) user.get("uid");
		user.clear();

		submit(true, email("second"), "secret2", "secret2");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog unbind = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This device is bound to another account. Unbind it and sign up?",
				shadowOf(unbind).getMessage().toString());
		// Confirming the alert must finish the second sign-up with a uid that differs from the
		// first.
		unbind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !user.isEmpty());
		assertTrue(!first.equals(user.get("uid")));
	}

	@Test
	public void theFullScreenSignsUpAndIn() throws Exception {
		init();
		// The callback only marks completion; success is judged by the screen finishing and by the
		// toast text.
		HUSpine.launchSignin(activity, params -> user.put("done", true));
		idle();
		MISignUpInActivity screen = Robolectric.buildActivity(MISignUpInActivity.class).setup().get();
		View root = screen.getWindow().getDecorView();
		click(root, "mispine_toggle_button");
		// In sign-up mode the full screen takes a full name, and no confirm password is typed, yet
		// the sign-up must succeed.
		type(root, "mispine_fullname", "Bobby Tables");
		type(root, "mispine_email", email("bob"));
		type(root, "mispine_password", "secret1");
		click(root, "mispine_submit_button");
		waitFor(screen::isFinishing);
		assertEquals("Signed up", ShadowToast.getTextOfLatestToast());

		// A fresh activity is built for sign-in; after a wrong password the same screen must stay
		// usable and accept the right one.
		screen = Robolectric.buildActivity(MISignUpInActivity.class).setup().get();
		root = screen.getWindow().getDecorView();
		type(root, "mispine_email", email("bob"));
		type(root, "mispine_password", "wrong1");
		click(root, "mispine_submit_button");
		waitFor(() -> "The password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
		type(root, "mispine_password", "secret1");
		click(root, "mispine_submit_button");
		waitFor(screen::isFinishing);
		assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theFullScreenFormComesBackWhenTheServerCannotBeReached() throws Exception {
		init();
		// env is changed to 9 only after init, so init still reached the server; the submit that
		// follows is the request expected to fail.
		MIStorage.sharedManager().settings.put("env", 9);
		MISignUpInActivity screen = Robolectric.buildActivity(MISignUpInActivity.class).setup().get();
		View root = screen.getWindow().getDecorView();
		type(root, "mispine_email", email("bob"));
		type(root, "mispine_password", "secret1");
		click(root, "mispine_submit_button");
		// The form is hidden as soon as the request starts. Once the failure toast appears, the
		// form must be visible again and the progress view gone.
		assertEquals(View.GONE, root.findViewById(id("mispine_form_wrapper")).getVisibility());
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(View.VISIBLE, root.findViewById(id("mispine_form_wrapper")).getVisibility());
		assertEquals(View.GONE, root.findViewById(id("mispine_progress")).getVisibility());
	}

	/**
	 * Static imports are not inherited from SdkTest, so this overload supplies the
	 * ShadowAlertDialog whose getMessage the unbind test reads.
	 */
	static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog);
	}
}
