/*
 * Exercises the post editing screen on post 502 against the stub backend's Store, checking both
 * what gets saved and how a refused save is shown. The main path edits the text and picks a photo.
 * It then expects the new content, a post_images row, finishing and RESULT_OK. The other tests
 * expect an alert and a screen left open when the text length is out of range, when the post row
 * is gone, or when the picture upload connection is dropped.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.ixsarix.stub.Store;

import org.junit.Test;

public class UpdatePostTest extends PostTestBase {

	UpdatePost openOwnPost() {
		logIn(1);
		UpdatePost screen = open(UpdatePost.class, "data", "posts", 502);
		waitFor(() -> text(screen, R.id.content_text).equals("I asked the same."));
		return screen;
	}

	@Test
	public void editedTextAndNewPictureAreSaved() throws Exception {
		UpdatePost screen = openOwnPost();
		// Waits until the picture view is shown before picking a photo into it.
		waitFor(() -> screen.findViewById(R.id.picture_image).getVisibility() == View.VISIBLE);
		pickPhoto(screen, R.id.picture_image);
		type(screen, R.id.content_text, "I asked the same, thanks.");
		touch(screen, R.id.update_button);
		waitFor(() -> "I asked the same, thanks.".equals(Store.find("posts", 502).get("content")));
		waitFor(() -> !Store.where("post_images", "post_id", "502").isEmpty());
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void checksTheTextLength() {
		UpdatePost screen = openOwnPost();
		// Each pair is the text to type and the name of the string resource the alert must show:
		// empty, 3 characters, and 2001 characters.
		String[][] cases = {{"", "content_empty"}, {"abc", "content_too_short"}, {"x".repeat(2001), "content_too_long"}};
		for (String[] c : cases) {
			type(screen, R.id.content_text, c[0]);
			touch(screen, R.id.update_button);
			assertEquals(screen.getString(screen.getResources().getIdentifier(c[1], "string", "com.ixsarix")), alertMessage());
		}
		// After all three refusals the stored text is still the original.
		assertEquals("I asked the same.", Store.find("posts", 502).get("content"));
	}

	@Test
	public void refusedUpdateKeepsTheScreenOpenAndSaysSo() {
		UpdatePost screen = openOwnPost();
		// Deletes post 502 after the screen has loaded it, so the save finds no row to change.
		Store.table("posts").removeIf(p -> "502".equals(String.valueOf(p.get("id"))));
		type(screen, R.id.content_text, "I asked the same, thanks.");
		touch(screen, R.id.update_button);
		waitDialog(AlertDialog.class);
		assertEquals(screen.getString(R.string.f), alertMessage());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void failedPictureUploadKeepsTheScreenOpenAndSaysSo() throws Exception {
		UpdatePost screen = openOwnPost();
		waitFor(() -> screen.findViewById(R.id.picture_image).getVisibility() == View.VISIBLE);
		dropConnections("www.app-forum.example/CreatePostImageServlet");
		pickPhoto(screen, R.id.picture_image);
		touch(screen, R.id.update_button);
		waitDialog(AlertDialog.class);
		assertEquals(screen.getString(R.string.network_unavailable), alertMessage());
		assertFalse(screen.isFinishing());
	}
}
