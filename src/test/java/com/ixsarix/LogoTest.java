/*
 * Drives the Logo splash activity. start builds and sets it up, and waitForNext polls until the
 * splash starts another activity. Tests change the stub's Store tables or handlers before start,
 * then check which screen comes next (MainList, Login or a browser intent) and what is left in the
 * "me" preference. A member stored by logIn is checked against the server again during the splash,
 * and a missing row or a failing servlet changes the outcome.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.media.MediaHelper;

import com.ixsarix.stub.BackendStub;
import com.ixsarix.stub.CommonHandlers;
import com.ixsarix.stub.Store;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LogoTest extends AppTest {

	private Logo start() {
		return Robolectric.buildActivity(Logo.class).setup().get();
	}

	private Intent waitForNext(Logo logo) {
		// A one-element array, because the lambda cannot assign a local variable; it keeps the
		// first non-null intent that nextStarted returns.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(logo)) != null);
		return next[0];
	}

	@Test
	public void showsVersionThenOpensMainListAfterTheSplash() {
		Logo logo = start();
		assertEquals("version:1.0", text(logo, R.id.version_name));
		assertEquals(MainList.class.getName(), waitForNext(logo).getComponent().getClassName());
		assertTrue(logo.isFinishing());
	}

	@Test
	public void tapOnTheSplashSkipsTheWait() {
		Logo logo = start();
		// The logo takes taps only once it becomes clickable, so the click waits for that.
		waitFor(() -> logo.findViewById(R.id.logo_view).isClickable());
		logo.findViewById(R.id.logo_view).performClick();
		assertEquals(MainList.class.getName(), nextStarted(logo).getComponent().getClassName());
	}

	@Test
	public void storedMemberIsValidatedAgain() {
		logIn(1);
		// The server row is changed after logIn, so finding 42 in the stored member proves it was
		// refreshed. It reads back as 42.0 because the numbers come back as doubles.
		Store.find("members", 1).put("coin", 42);
		Logo logo = start();
		assertEquals(MainList.class.getName(), waitForNext(logo).getComponent().getClassName());
		HashMap me = (HashMap) MediaHelper.loadObjectPreference(logo, "me", "me", HashMap.class);
		assertEquals(42.0, me.get("coin"));
	}

	@Test
	public void memberUnknownToTheServerIsRemoved() {
		logIn(1);
		Store.table("members").remove(Store.find("members", 1));
		Logo logo = start();
		assertEquals(MainList.class.getName(), waitForNext(logo).getComponent().getClassName());
		assertNull(MediaHelper.loadObjectPreference(logo, "me", "me", HashMap.class));
	}

	@Test
	public void failedValidationOpensLogin() {
		logIn(1);
		// Every request to SelectMemberServlet now throws. The finally block registers the common
		// handlers again so later tests get normal answers.
		BackendStub.register("SelectMemberServlet", r -> { throw new IllegalStateException("down"); });
		try {
			Logo logo = start();
			assertEquals(Login.class.getName(), waitForNext(logo).getComponent().getClassName());
		} finally {
			CommonHandlers.register();
		}
	}

	@Test
	public void newerVersionAsksToUpdate() {
		// Setting the server's version above the app's makes the splash offer an update instead of
		// moving on.
		Store.table("app_version").get(0).put("version", 2);
		Logo logo = start();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		Intent download = nextStarted(logo);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://www.app-vendor.example/app_download.html", download.getDataString());
		// Confirming opens the download page in a viewer but leaves the splash running.
		assertTrue(!logo.isFinishing());
	}

	@Test
	public void decliningTheUpdateClosesTheApp() {
		Store.table("app_version").get(0).put("version", 2);
		Logo logo = start();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
		assertTrue(logo.isFinishing());
	}

	@Test
	public void unreadableVersionFileSkipsTheUpdate() {
		// With the version table empty there is nothing to compare, so the splash carries on to
		// MainList.
		Store.table("app_version").clear();
		assertEquals(MainList.class.getName(), waitForNext(start()).getComponent().getClassName());
	}

	@Test
	public void noNetworkDialogClosesTheApp() {
		// With no active network the dialog is already shown when setup returns, so no wait is
		// needed.
		shadowOf((ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Logo logo = start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.network_unavailable), ((android.widget.TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.dialog_confirm).performClick();
		assertTrue(logo.isFinishing());
	}
}
