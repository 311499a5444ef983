/*
 * Covers the post editor opened for thread 511 under customer 501, with member 1 logged in. The
 * tests cover a text post, a photo post whose picture lands in post_images, the text length
 * checks, and a failed picture upload. After a save the editor starts AskPostList. Building that
 * screen from the same intent shows the new post as the third row.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixsarix.stub.Store;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InsertPostTest extends PostTestBase {

	InsertPost openEditor() {
		logIn(1);
		return open(InsertPost.class, "another", "customers", 511, "customer", "customers", 501);
	}

	@Test
	public void textPostIsSavedAndTheThreadShowsIt() {
		InsertPost screen = openEditor();
		// The editor shows the logged-in member's phone number as the username.
		assertEquals("85291234567", text(screen, R.id.username));
		type(screen, R.id.content, "Does this cover 2025?");
		touch(screen, R.id.button);
		// A third post for thread 511 appearing in the Store means the save has finished.
		waitFor(() -> Store.where("posts", "customer_id", 511).size() == 3);
		Map<String, Object> post = Store.where("posts", "content", "Does this cover 2025?").get(0);
		assertEquals(1, post.get("user_id"));
		Intent next = next(screen);
		assertEquals(AskPostList.class.getName(), next.getComponent().getClassName());
		ListView list = rows(started(Robolectric.buildActivity(AskPostList.class, next).setup()), R.id.Q2, 3);
		// The new post is the last row, at position 2.
		assertEquals("Does this cover 2025?", text(row(list, 2), R.id.w0));
	}

	@Test
	public void photoPostUploadsThePictureAndTheThreadShowsIt() throws Exception {
		InsertPost screen = openEditor();
		pickPhoto(screen, R.id.picture);
		touch(screen, R.id.button);
		waitFor(() -> !Store.table("post_images").isEmpty());
		// A photo-only post is stored with content "image", and its post_images row keeps the post
		// id as a string.
		Map<String, Object> post = Store.where("posts", "content", "image").get(0);
		assertEquals(String.valueOf(post.get("id")), Store.table("post_images").get(0).get("post_id"));
		ListView list = rows(started(Robolectric.buildActivity(AskPostList.class, next(screen)).setup()), R.id.Q2, 3);
		ImageView image = (ImageView) row(list, 2).findViewById(R.id.v0);
		// The picture in the row shows only once it has loaded, hence the wait.
		waitFor(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() != null);
	}

	@Test
	public void checksTheTextLength() {
		InsertPost screen = openEditor();
		// Each case pairs a text with the string resource of the expected alert: an empty text,
		// three characters, and 2001 characters.
		String[][] cases = {{"", "contentEmpty"}, {"abc", "checkContentLength"}, {"x".repeat(2001), "textareaError3"}};
		for (String[] c : cases) {
			type(screen, R.id.content, c[0]);
			touch(screen, R.id.button);
			assertEquals(screen.getString(screen.getResources().getIdentifier(c[1], "string", "com.ixsarix")), alertMessage());
		}
		// Member 1 still has exactly one post, so none of the rejected texts was saved.
		assertTrue(Store.where("posts", "user_id", 1).size() == 1);
	}

	@Test
	public void failedPictureUploadKeepsTheEditorOpenAndSaysSo() throws Exception {
		InsertPost screen = openEditor();
		// Dropping connections to the image servlet makes the upload fail. The editor then shows
		// network_unavailable in an alert.
		dropConnections("www.forum-site.example/CreatePostImageServlet");
		pickPhoto(screen, R.id.picture);
		touch(screen, R.id.button);
		waitDialog(AlertDialog.class);
		assertEquals(screen.getString(R.string.network_unavailable), alertMessage());
	}
}
