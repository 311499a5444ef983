/*
 * Tests the UpdateAccount profile screen for member 31 against merchant rows in Store and the
 * backend handlers. open waits until the fields and all five pictures have loaded. The save tests
 * then check the merchant row, one merchant_images row per picture and the reloaded "me"
 * preference. Failures come from a BackendStub handler that throws, or from a deleted merchant
 * row; the throwing handler is swapped back through AccountHandlers.register. Picture picking goes
 * through the Gallery content provider, and validation messages are matched by string resource
 * name. Further tests cover the camera sheet, the bank picker, the clear buttons and the login
 * redirect for a screen with no member.
 */
package com.ixsarix;

import static com.ixsarix.AccountTest.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import app.media.MediaHelper;

import com.ixsarix.stub.AccountHandlers;
import com.ixsarix.stub.BackendStub;
import com.ixsarix.stub.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateAccountTest extends AppTest {

	/**
	 * The five picture views; open waits for every one of them to be visible.
	 */
	private static final int[] PICTURES = { R.id.y2, R.id.b2, R.id.m0, R.id.u2, R.id.r2 };

	/** Merchant 31's profile screen (member 31 logged in) once its fields and pictures have loaded. */
	private UpdateAccount open() {
		logIn(31);
		UpdateAccount screen = Robolectric.buildActivity(UpdateAccount.class).setup().get();
		waitFor(() -> {
			for (int id : PICTURES) {
				if (screen.findViewById(id).getVisibility() != View.VISIBLE) return false;
			}
			// The b3 check comes after the pictures, so the wait ends only once both the fields
			// and the images have loaded.
			return "85263334444".equals(text(screen, R.id.b3));
		});
		return screen;
	}

	@Test
	public void loadsTheMerchantProfile() {
		UpdateAccount screen = open();
		assertEquals("31", text(screen, R.id.s2));
		// t1 and h6 are compared with string resources, not literal text.
		assertEquals(context.getString(R.string.q0), text(screen, R.id.t1));
		assertEquals("Carol Wu", text(screen, R.id.d3));
		assertEquals("carol@example.com", text(screen, R.id.D1));
		assertEquals("CD5678", text(screen, R.id.I2));
		assertEquals("HSBC", text(screen, R.id.x));
		assertEquals("123-456789-001", text(screen, R.id.w));
		assertEquals(context.getString(R.string.J2), text(screen, R.id.h6));
	}

	@Test
	public void saveUpdatesTheMerchantUploadsItsPicturesAndReloads() {
		// A description is set that the form never shows, so the save must keep fields that are
		// not on the screen.
		Store.find("merchants", 31).put("description", "Airport runs");
		UpdateAccount screen = open();
		type(screen, R.id.d3, "Carol");
		type(screen, R.id.n6, "carol_wu");
		click(screen, R.id.f6);
		waitFor(() -> context.getString(R.string.g).equals(shown()));
		// Copies the row, so the values checked are the ones present at this moment.
		HashMap merchant = new HashMap(Store.find("merchants", 31));
		assertEquals("Carol", merchant.get("nickname"));
		assertEquals("carol_wu", merchant.get("wechat"));
		assertEquals("Airport runs", merchant.get("description"));
		// Five rows for member 31, one for each picture loaded by open.
		assertEquals(5, Store.where("merchant_images", "member_id", 31).size());
		clickDialog(R.id.dialog_confirm);
		// Confirming opens CustomerList; after that the "me" preference must hold the merchant's
		// icon_path, which shows the stored member was reloaded.
		waitFor(() -> CustomerList.class.getName().equals(AccountTest.opened(screen)));
		HashMap me = (HashMap) MediaHelper.loadObjectPreference(screen, "me", "me", HashMap.class);
		assertEquals(merchant.get("icon_path"), me.get("icon_path"));
	}

	@Test
	public void saveAfterLogoutStillUpdatesTheShownMerchant() {
		UpdateAccount screen = open();
		// The stored member is removed only after the screen has loaded, yet the save still writes
		// merchant 31.
		MediaHelper.removePreference(screen, "me", "me");
		type(screen, R.id.d3, "Carol");
		click(screen, R.id.f6);
		waitFor(() -> context.getString(R.string.g).equals(shown()));
		assertEquals("Carol", Store.find("merchants", 31).get("nickname"));
	}

	@Test
	public void failedPictureUploadShowsTheFailure() {
		UpdateAccount screen = open();
		// Replaces the image upload handler with one that throws. The finally block restores the
		// normal handlers, because the registry outlives this test.
		BackendStub.register("InsertMerchantImageServlet", r -> { throw new IllegalStateException("down"); });
		try {
			click(screen, R.id.f6);
			waitFor(() -> context.getString(R.string.f).equals(shown()));
		} finally {
			AccountHandlers.register();
		}
	}

	/** A small picture on disk; returns its path. */
	private static String jpeg() throws Exception {
		// A 64 by 48 JPEG in a temporary file, readable by path.
		File picture = File.createTempFile("pick", ".jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return picture.getPath();
	}

	/** Answers a gallery pick or a camera shot with the path of a picture on disk. */
	public static class Gallery extends ContentProvider {
		/**
		 * A static field, because Robolectric creates the provider itself; tests set it before
		 * registering the provider.
		 */
		static String path;

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Returns one row holding a single value, so it serves callers that ask for exactly
			// one column.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		/**
		 * Appends "1" to the given uri, handing a content uri back to whoever inserts one for a
		 * camera shot.
		 */
		public Uri insert(Uri uri, ContentValues values) { return uri.buildUpon().appendPath("1").build(); }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void pickedPictureIsShownAndUploaded() throws Exception {
		Gallery.path = jpeg();
		// The authority matches the uri handed back as the gallery result.
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		Store.find("merchants", 31).remove("icon_path"); // no picture loads: only the picked one is sent
		logIn(31);
		UpdateAccount screen = Robolectric.buildActivity(UpdateAccount.class).setup().get();
		waitFor(() -> "Carol Wu".equals(text(screen, R.id.d3)));
		click(screen, R.id.a2);
		clickDialog(R.id.dialog_gallery);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// receiveResult delivers RESULT_OK and the picked uri to onActivityResult for the pick
		// intent's request.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/1")));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.b2).getVisibility());
		// The picked image shows in b2 while y2 stays gone, since open's icon_path load was
		// removed.
		assertEquals(View.GONE, screen.findViewById(R.id.y2).getVisibility());
		click(screen, R.id.f6);
		waitFor(() -> context.getString(R.string.g).equals(shown()));
		assertEquals(1, Store.table("merchant_images").size());
		// The only uploaded row is filed under "hk_license_icon_path".
		assertEquals("hk_license_icon_path", Store.table("merchant_images").get(0).get("field"));
	}

	@Test
	public void cameraPhotoIsShownAfterTheScreenIsRecreated() throws Exception {
		Gallery.path = jpeg();
		// Registered under MediaStore.AUTHORITY, so the camera flow's insert and query reach
		// Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Store.find("merchants", 31).remove("icon_path"); // no picture loads: only the photo is shown
		logIn(31);
		ActivityController<UpdateAccount> controller = Robolectric.buildActivity(UpdateAccount.class).setup();
		waitFor(() -> "Carol Wu".equals(text(controller.get(), R.id.d3)));
		click(controller.get(), R.id.q2);
		clickDialog(R.id.dialog_camera);
		// recreate destroys the screen and builds a new one, so the photo shown next must survive
		// that through the new instance's saved state.
		UpdateAccount screen = controller.recreate().get();
		// Request code 10 is the camera request checked in cameraSheetBankPickerAndClearButtons;
		// the data intent is null, as when a camera writes to a given uri.
		screen.onActivityResult(10, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.r2).getVisibility());
	}

	@Test
	public void saveChecksNameAndNickname() {
		UpdateAccount screen = open();
		// A string of 201 'a' characters, built by replacing the NUL chars of a new char array.
		String longText = new String(new char[201]).replace('\0', 'a');
		// Each case is the b3 text, the d3 text and the name of the string resource expected;
		// names are resolved at run time through getIdentifier.
		String[][] cases = { { "", "Carol", "z" }, { "C", "Carol", "B" }, { longText, "Carol", "A" }, { "Carol", "", "C" },
				{ "Carol", "C", "E" }, { "Carol", longText, "D" } };
		for (String[] c : cases) {
			type(screen, R.id.b3, c[0]);
			type(screen, R.id.d3, c[1]);
			click(screen, R.id.f6);
			assertEquals(context.getString(context.getResources().getIdentifier(c[2], "string", context.getPackageName())), shown());
		}
		// After every rejected case the stored name is unchanged, so none of them wrote to the
		// merchant row.
		assertEquals("85263334444", Store.find("merchants", 31).get("name"));
	}

	@Test
	public void refusedSaveShowsThePrompt() {
		UpdateAccount screen = open();
		// With the row gone the save is refused, and zero merchant_images rows means no picture
		// was uploaded.
		Store.table("merchants").remove(Store.find("merchants", 31));
		click(screen, R.id.f6);
		waitFor(() -> context.getString(R.string.f).equals(shown()));
		assertEquals(0, Store.table("merchant_images").size());
	}

	@Test
	public void cameraSheetBankPickerAndClearButtons() {
		UpdateAccount screen = open();
		click(screen, R.id.q2);
		assertEquals(context.getString(R.string.l0), shown());
		clickDialog(R.id.dialog_camera);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
		assertEquals(10, pick.requestCode);
		click(screen, R.id.x);
		AlertDialog banks = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the second entry, which must appear as the x field's text and equal R.array.a[1].
		shadowOf(banks).clickOnItem(1);
		assertEquals(context.getResources().getStringArray(R.array.a)[1], text(screen, R.id.x));
		// Each pair is a clear button followed by the field it must empty.
		int[][] clears = { { R.id.F4, R.id.D1 }, { R.id.K4, R.id.d3 }, { R.id.J4, R.id.I2 }, { R.id.P4, R.id.n6 }, { R.id.A4, R.id.w } };
		for (int[] c : clears) {
			click(screen, c[0]);
			assertEquals("", text(screen, c[1]));
		}
	}

	@Test
	public void withoutAMemberLoginOpens() {
		UpdateAccount screen = Robolectric.buildActivity(UpdateAccount.class).setup().get();
		// Login is started for a result with request code 9999.
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(9999, login.requestCode);
	}
}
