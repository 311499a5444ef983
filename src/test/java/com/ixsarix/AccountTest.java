/*
 * Robolectric tests for the Account screen, run against the Store test data. Member 1 is logged
 * in, the screen is built, and each test waits for the profile to load before typing, clicking and
 * reading the dialog that follows. Register is checked for saving nickname and email and for its
 * validation messages. The login button, which logs the member out, is checked for clearing the
 * stored member, changing the token and opening Login for a result, along with the phone and terms
 * rules, the agreement link and the clear buttons. Results are read back from Store rows and from
 * the me preference that MediaHelper stores.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.media.MediaHelper;

import com.ixsarix.stub.Store;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class AccountTest extends AppTest {

	/** Member 1's account screen once its profile has loaded. */
	private Account open() {
		logIn(1);
		Account account = Robolectric.buildActivity(Account.class).setup().get();
		// The name field shows the country code and phone joined, so this text appears only once
		// the profile request has answered.
		waitFor(() -> "85291234567".equals(text(account, R.id.name)));
		return account;
	}

	/** The text of the dialog shown last, or "" while none of ours is up. */
	static String shown() {
		try {
			// dialogText throws while none of our dialogs is showing; turning that into an empty
			// string lets waitFor keep polling.
			return dialogText();
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** The class of the next screen the activity started, skipping permission requests; null if none. */
	static String opened(Activity activity) {
		for (Intent i; (i = nextStarted(activity)) != null;) {
			// Intents without a component, such as implicit ones, are skipped, so the first
			// explicit intent decides.
			if (i.getComponent() != null) return i.getComponent().getClassName();
		}
		return null;
	}

	private String s(int id) {
		return context.getString(id);
	}

	@Test
	public void loadsTheMembersProfile() {
		Account account = open();
		assertEquals("Alice Chan", text(account, R.id.nickname));
		assertEquals("91234567", text(account, R.id.tel_no));
		assertEquals("alice@example.com", text(account, R.id.email));
	}

	@Test
	public void registerUpdatesNicknameAndEmailThenReloadsTheMember() {
		Account account = open();
		type(account, R.id.nickname, "Alicia");
		type(account, R.id.email, "alicia@example.com");
		click(account, R.id.agree_check);
		click(account, R.id.register_button);
		// Polls because the update goes over HTTP, and the dialog text appears only after the
		// server replies.
		waitFor(() -> s(R.string.register_success).equals(shown()));
		assertEquals("Alicia", Store.find("members", 1).get("nickname"));
		assertEquals("alicia@example.com", Store.find("members", 1).get("email"));
		clickDialog(R.id.dialog_confirm);
		// Confirming the success dialog leads on to MainList.
		waitFor(() -> MainList.class.getName().equals(opened(account)));
		// The stored member is reloaded after register, so the preference holds the new nickname.
		assertEquals("Alicia", ((HashMap) MediaHelper.loadObjectPreference(account, "me", "me", HashMap.class)).get("nickname"));
	}

	@Test
	public void registerChecksNicknameAndTerms() {
		Account account = open();
		// Each row holds a nickname, a terms flag (non-empty means agreed) and the expected
		// message. The third nickname is 201 a characters, made by replacing the zero chars of a
		// new char array.
		String[][] cases = { { "", "y", s(R.string.nickname_required) }, { "A", "y", s(R.string.nickname_too_short) },
				{ new String(new char[201]).replace('\0', 'a'), "y", s(R.string.nickname_too_long) },
				{ "Alicia", "", s(R.string.agree_terms_required) } };
		boolean agreed = false;
		for (String[] c : cases) {
			type(account, R.id.nickname, c[0]);
			// agree_check toggles, so it is clicked only when its state differs from the case, and
			// agreed tracks that state across cases.
			if (agreed != !c[1].isEmpty()) {
				click(account, R.id.agree_check);
				agreed = !agreed;
			}
			click(account, R.id.register_button);
			// There is no wait here, because these messages come from checks made before any
			// request is sent.
			assertEquals(c[2], dialogText());
		}
		// No case saved anything, so the stored nickname is unchanged.
		assertEquals("Alice Chan", Store.find("members", 1).get("nickname"));
	}

	@Test
	public void refusedUpdateShowsTheFailure() {
		Account account = open();
		// Removing member 1's row makes the server refuse the update.
		Store.table("members").remove(Store.find("members", 1));
		click(account, R.id.agree_check);
		click(account, R.id.register_button);
		waitFor(() -> s(R.string.register_fail).equals(shown()));
	}

	@Test
	public void loginButtonLogsOutAndOpensLogin() {
		Account account = open();
		click(account, R.id.agree_check);
		click(account, R.id.login_button);
		waitFor(() -> s(R.string.login_success).equals(shown()));
		// Logging out removes the me preference and gives the member a new token.
		assertNull(MediaHelper.loadObjectPreference(account, "me", "me", HashMap.class));
		assertNotEquals("a1c3e5f7b9d2", Store.find("members", 1).get("token"));
		clickDialog(R.id.dialog_confirm);
		ShadowActivity.IntentForResult login = shadowOf(account).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
		// Login is opened for a result with request code 9999.
		assertEquals(9999, login.requestCode);
	}

	@Test
	public void registerAfterLogoutStillUpdatesTheShownMember() {
		Account account = open();
		click(account, R.id.agree_check);
		click(account, R.id.login_button);
		waitFor(() -> s(R.string.login_success).equals(shown()));
		// After logout the screen still holds member 1's profile, and register still updates that
		// row.
		type(account, R.id.nickname, "Alicia");
		click(account, R.id.register_button);
		waitFor(() -> s(R.string.register_success).equals(shown()));
		assertEquals("Alicia", Store.find("members", 1).get("nickname"));
	}

	@Test
	public void logoutChecksPhoneAndTerms() {
		Account account = open();
		// Each row holds a country code, a phone, a terms flag and the expected message: 852 and
		// 853 numbers must have 8 digits, and 86 numbers must have 11.
		String[][] cases = { { "", "91234567", "y", s(R.string.country_code_required) },
				{ "852", "", "y", s(R.string.tel_no_required) }, { "852", "9123456", "y", s(R.string.tel_no_length_8) },
				{ "853", "661234567", "y", s(R.string.tel_no_length_8) }, { "86", "1391234567", "y", s(R.string.tel_no_length_11) },
				{ "852", "91234567", "", s(R.string.agree_terms_required) } };
		boolean agreed = false;
		for (String[] c : cases) {
			type(account, R.id.country_code, c[0]);
			type(account, R.id.tel_no, c[1]);
			if (agreed != !c[2].isEmpty()) {
				click(account, R.id.agree_check);
				agreed = !agreed;
			}
			click(account, R.id.login_button);
			assertEquals(c[3], dialogText());
		}
		// Every case was refused before logout, so the token is unchanged.
		assertEquals("a1c3e5f7b9d2", Store.find("members", 1).get("token"));
	}

	@Test
	public void logoutWithAnotherPhoneIsRefused() {
		Account account = open();
		type(account, R.id.tel_no, "98765432");
		click(account, R.id.agree_check);
		click(account, R.id.login_button);
		waitFor(() -> s(R.string.login_fail).equals(shown()));
		// The member stays stored, and Gson reads the id back as the Double 1.0.
		assertEquals(1.0, ((HashMap) MediaHelper.loadObjectPreference(account, "me", "me", HashMap.class)).get("id"));
	}

	@Test
	public void agreementLinkAndClearButtons() {
		Account account = open();
		click(account, R.id.agreement_link);
		Intent web = nextStarted(account);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.members.example/agreement.html", web.getDataString());
		type(account, R.id.password, "secret");
		// Each pair is a clear button and the field it must empty.
		for (int[] p : new int[][] { { R.id.clear_tel_no, R.id.tel_no }, { R.id.clear_email, R.id.email }, { R.id.clear_password, R.id.password } }) {
			click(account, p[0]);
			assertEquals("", text(account, p[1]));
		}
	}
}
