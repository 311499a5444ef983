/*
 * Tests AskPostList, the thread screen for one question of customer 501. It covers the header and
 * post rows, buying the paid description with coins, a short balance, an earlier purchase, guests
 * sent to Login, the quick-send length checks, editing and deleting one's own posts, opening the
 * full editor, and a reused row hiding its picture. Coins and orders are read back from Store to
 * show what a purchase changed. The three members differ: member 1 starts with 100 coins, member 2
 * with 5, and member 3 with 1000 and an earlier order for 512.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixsarix.stub.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AskPostListTest extends PostTestBase {

	AskPostList openAsk(int askId) {
		// The question and its customer travel as two extras, "another" and "customer".
		return open(AskPostList.class, "another", "customers", askId, "customer", "customers", 501);
	}

	@Test
	public void showsPostsWithOwnRowsEditableAndMaskedNames() {
		logIn(1);
		AskPostList screen = openAsk(511);
		assertEquals("Tax return question", text(screen, R.id.b3));
		ListView list = rows(screen, R.id.Q2, 2);
		// The other poster's name is shown masked, with its end replaced by x characters.
		assertEquals("8529876xxxx", text(row(list, 0), R.id.b3));
		assertEquals("When is the deadline?", text(row(list, 0), R.id.w0));
		// Row 0 is another member's post, so C1, which opens the editor, is gone; row 1 is member
		// 1's own and shows r1, which deletes it.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.C1).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.r1).getVisibility());
	}

	@Test
	public void buyingTransfersSignedCoinsThenShowsThePaidDescription() {
		logIn(1);
		AskPostList screen = openAsk(511);
		assertEquals("", text(screen, R.id.q));
		// description becomes empty once the check for an earlier order has ended, and z3 is
		// touched only after that.
		waitFor(() -> "".equals(screen.product.get("description"))); // the check for a past order has ended
		touch(screen, R.id.z3);
		waitDialog(AskPostList.ConfirmDialog.class).findViewById(R.id.dialog_confirm).performClick();
		// The purchase costs 30 coins: member 1 goes from 100 to 70, and one order for 511 is
		// written.
		assertEquals(70, coins(1));
		assertEquals(1, Store.where("orders", "product_id", 511).size());
		waitFor(() -> text(screen, R.id.q).equals("Paid answer: file by May."));
	}

	@Test
	public void shortBalanceIsRefusedAndOffersRecharge() {
		logIn(2);
		AskPostList screen = openAsk(511);
		touch(screen, R.id.z3);
		waitDialog(AskPostList.RechargeDialog.class).findViewById(R.id.dialog_confirm).performClick();
		assertEquals(RechargeListActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
		// With 5 coins the purchase is refused: the recharge dialog leads to RechargeListActivity,
		// the balance stays 5 and no order is written.
		assertEquals(5, coins(2));
		assertTrue(Store.where("orders", "product_id", 511).isEmpty());
	}

	@Test
	public void pastOrderShowsDescriptionAndBuyingAgainChargesNothing() {
		logIn(3);
		AskPostList screen = openAsk(512);
		waitFor(() -> text(screen, R.id.q).equals("Paid audit notes"));
		touch(screen, R.id.z3);
		waitDialog(AskPostList.MessageDialog.class);
		// A member who already bought gets a message dialog and keeps all 1000 coins.
		assertEquals(1000, coins(3));
	}

	@Test
	public void guestsAreSentToLoginForBuyPostAndSend() {
		AskPostList screen = openAsk(511);
		ShadowActivity shadow = shadowOf(screen);
		// z3 buys, F3 opens the new-post editor and i quick-sends; for a guest each starts Login
		// for a result with code 9999, and member 1's coins stay at 100.
		for (int id : new int[] {R.id.z3, R.id.F3, R.id.i}) {
			touch(screen, id);
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			assertEquals(Login.class.getName(), started.intent.getComponent().getClassName());
			assertEquals(9999, started.requestCode);
		}
		assertEquals(100, coins(1));
	}

	@Test
	public void quickSendChecksLengthThenPosts() {
		logIn(1);
		AskPostList screen = openAsk(511);
		rows(screen, R.id.Q2, 2);
		touch(screen, R.id.i);
		// The text is refused when empty (string m), at 3 characters (string o) and at 2001
		// characters (string n); "Thanks a lot", 12 characters, is accepted.
		assertEquals(screen.getString(R.string.m), alertMessage());
		type(screen, R.id.t0, "abc");
		touch(screen, R.id.i);
		assertEquals(screen.getString(R.string.o), alertMessage());
		type(screen, R.id.t0, "x".repeat(2001));
		touch(screen, R.id.i);
		assertEquals(screen.getString(R.string.n), alertMessage());
		type(screen, R.id.t0, "Thanks a lot");
		touch(screen, R.id.i);
		ListView list = rows(screen, R.id.Q2, 3);
		assertEquals("Thanks a lot", text(row(list, 2), R.id.w0));
		// The new post is appended as row 2 and stored exactly once for member 1.
		assertEquals(1, Store.where("posts", "user_id", 1).stream().filter(p -> "Thanks a lot".equals(p.get("content"))).count());
	}

	@Test
	public void ownPostCanBeDeletedOrOpenedForEditing() {
		logIn(1);
		AskPostList screen = openAsk(511);
		ListView list = rows(screen, R.id.Q2, 2);
		// touch is given the button inside the adapter row, not a screen id, because the row view
		// holds C1.
		touch(row(list, 1).findViewById(R.id.C1));
		ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(UpdatePost.class.getName(), edit.intent.getComponent().getClassName());
		// The editor is started for a result and receives post 502 as "data".
		assertEquals(502, extraRow(edit.intent, "data"));
		touch(row(list, 1).findViewById(R.id.r1));
		// Deleting 502 shrinks the list to one row and removes the post from Store.
		rows(screen, R.id.Q2, 1);
		assertNull(Store.find("posts", 502));
	}

	@Test
	public void newPostOpensTheFullEditor() {
		logIn(1);
		AskPostList screen = openAsk(511);
		touch(screen, R.id.F3);
		Intent next = nextStarted(screen);
		assertEquals(InsertPost.class.getName(), next.getComponent().getClassName());
		assertEquals(511, extraRow(next, "another"));
		assertEquals(501, extraRow(next, "customer"));
	}

	@Test
	public void reusedPictureRowHidesThePictureForATextPost() {
		logIn(1);
		// Content "image" makes post 501 a picture post, and row 0 shows v0 once the picture is
		// loaded.
		Store.find("posts", 501).put("content", "image");
		AskPostList screen = openAsk(511);
		ListView list = rows(screen, R.id.Q2, 2);
		View reused = row(list, 0);
		waitFor(() -> reused.findViewById(R.id.v0).getVisibility() == View.VISIBLE);
		// Passing the picture row as convertView for text post 1 checks that binding hides v0
		// again instead of leaving the reused picture visible.
		View rebound = list.getAdapter().getView(1, reused, list);
		assertEquals(View.GONE, rebound.findViewById(R.id.v0).getVisibility());
	}
}
