/*
 * Drives the Login activity under Robolectric against the backend stub. fill builds a fresh screen
 * and types the country code and number. sendCode presses the login button and waits for the code
 * dialog. Each test then checks the dialog text, the button's enabled state, the stored "me"
 * preference or the stub's records. The code typed into the dialog is read back from
 * CommonHandlers, so the happy path works only after sendCode has made the stub record a code for
 * that number.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.media.MediaHelper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixsarix.stub.CommonHandlers;
import com.ixsarix.stub.Store;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

	/**
	 * Replaced by every fill call. Tests that drive the lifecycle after fill, such as
	 * closingTheScreenEndsTheCountdown, use it to reach the same screen.
	 */
	private ActivityController<Login> screen;

	private Login fill(String countryCode, String telNo, boolean agree) {
		screen = Robolectric.buildActivity(Login.class).setup();
		Login login = screen.get();
		type(login, R.id.country_code, countryCode);
		type(login, R.id.tel_no, telNo);
		if (agree) {
			// Clicking toggles the box, so it is clicked once on a freshly built screen to leave
			// it checked.
			click(login, R.id.agree_check);
		}
		return login;
	}

	private void sendCode(Login login) {
		click(login, R.id.login_button);
		// The dialog appears only after the request returns, so the wait polls until it exists and
		// is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void memberLogsInWithTheSmsCode() {
		Login login = fill("852", "91234567", true);
		sendCode(login);
		assertEquals(context.getString(R.string.verification_code_sent), dialogText());
		((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.verification_code)).setText(CommonHandlers.lastCode("91234567"));
		// Confirming sends the typed code, and the success dialog arrives asynchronously, hence
		// the wait before the second confirm.
		clickDialog(R.id.dialog_confirm);
		waitFor(() -> context.getString(R.string.login_success).equals(dialogText()));
		clickDialog(R.id.dialog_confirm);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
		// The stored member comes back as a HashMap whose numbers are doubles, so the id compares
		// as 1.0 rather than 1.
		HashMap me = (HashMap) MediaHelper.loadObjectPreference(login, "me", "me", HashMap.class);
		assertEquals(1.0, me.get("id"));
		// The push token is sent after login succeeds, so the test waits until the stub's member
		// row holds the same token.
		waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(Store.find("members", 1).get("registration_id")));
	}

	@Test
	public void eachCheckStopsTheRequestWithItsMessage() {
		// Each row holds a country code, a number, a flag that ticks the agreement box when
		// non-empty, and the expected message. Each row fails exactly one check; for example, the
		// third row differs only in having an invalid number.
		String[][] cases = {
			{ "", "91234567", "y", context.getString(R.string.empty_country_code) },
			{ "852", "", "y", context.getString(R.string.empty_tel_no) },
			{ "853", "1234567", "y", context.getString(R.string.invalid_tel_no) },
			{ "852", "91234567", "", context.getString(R.string.agreement_required) } };
		for (String[] c : cases) {
			Login login = fill(c[0], c[1], !c[2].isEmpty());
			click(login, R.id.login_button);
			assertEquals(c[3], dialogText());
			// A rejected check must leave the button enabled, unlike a sent request, which
			// disables it.
			assertTrue(login.findViewById(R.id.login_button).isEnabled());
		}
		// No row may reach the backend, so the stub holds no code for the number.
		assertEquals(null, CommonHandlers.lastCode("91234567"));
	}

	@Test
	public void wrongCodeShowsTheFailure() {
		Login login = fill("852", "91234567", true);
		sendCode(login);
		((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.verification_code)).setText("000000x");
		// The typed code cannot match, so the failure dialog follows and no member is stored.
		clickDialog(R.id.dialog_confirm);
		waitFor(() -> context.getString(R.string.verification_failed).equals(dialogText()));
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
		assertEquals(null, MediaHelper.loadObjectPreference(login, "me", "me", HashMap.class));
	}

	@Test
	public void leavingTheCodeDialogEnablesTheButtonAgain() {
		Login login = fill("852", "91234567", true);
		sendCode(login);
		assertFalse(login.findViewById(R.id.login_button).isEnabled());
		clickDialog(R.id.dialog_cancel);
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
	}

	@Test
	public void endOfTheCountdownEnablesTheButtonAgain() {
		Login login = fill("852", "91234567", true);
		sendCode(login);
		// Setting the countdown to one second lets it expire within the wait instead of running
		// its full length. Expiry re-enables the button and shows the verification failure
		// message.
		login.secondsLeft = 1;
		waitFor(() -> login.findViewById(R.id.login_button).isEnabled());
		assertEquals(context.getString(R.string.verification_failed), dialogText());
	}

	@Test
	public void closingTheScreenEndsTheCountdown() throws Exception {
		Login login = fill("852", "91234567", true);
		sendCode(login);
		screen.pause().stop().destroy();
		// Waits up to three seconds for the countdown thread to end after destroy; isAlive then
		// shows whether destroy stopped it.
		login.countdownThread.join(3000);
		assertFalse(login.countdownThread.isAlive());
	}

	@Test
	public void exemptMemberIsLoggedInWithoutACode() {
		// A member flagged sms_exempt gets the success dialog straight after the button, with no
		// code dialog in between.
		Store.find("members", 1).put("sms_exempt", 1);
		Login login = fill("852", "91234567", true);
		click(login, R.id.login_button);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && context.getString(R.string.login_success).equals(dialogText()));
	}

	@Test
	public void linksAndClearButtons() {
		Login login = fill("852", "91234567", false);
		click(login, R.id.clear_tel_no);
		assertEquals("", text(login, R.id.tel_no));
		// Text is typed into the parent field first so its clear button has something to empty.
		type(login, R.id.parent, "85298765432");
		click(login, R.id.clear_parent_name);
		assertEquals("", text(login, R.id.parent));
		click(login, R.id.agreement);
		Intent agreement = nextStarted(login);
		assertEquals("https://www.service-host.example/agreement.html", agreement.getDataString());
		click(login, R.id.contact_us);
		assertEquals("https://www.service-host.example/contact_us.jsp", nextStarted(login).getDataString());
	}
}
