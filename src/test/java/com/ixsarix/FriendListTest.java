/*
 * Covers the friends screen, each friend's payment list and the drawer row that opens payment
 * history, all with member 1 logged in. open() waits until the friend list holds exactly two rows,
 * so every test starts from loaded data. row() binds a new row view and reads one text from it.
 * Store changes made before a load or refresh decide what that load shows, such as an added member
 * or a renamed name and parent.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.media.MediaHelper;

import com.ixsarix.stub.Store;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

/** FriendList, FriendPaymentList and the drawer's history row. */
public class FriendListTest extends AppTest {

	private static String row(ListView list, int position, int id) {
		// Binds a new row with no view to recycle and returns the text of one of its TextViews.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private FriendList open() {
		logIn(1);
		FriendList friends = Robolectric.buildActivity(FriendList.class).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.Q2);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return friends;
	}

	@Test
	public void listsTheMembersFriendsAndARowOpensTheirPayments() {
		FriendList friends = open();
		ListView list = (ListView) friends.findViewById(R.id.Q2);
		// The first row's text combines the friend's name and phone number.
		assertEquals("Carol Wu 85263334444", row(list, 0, R.id.b3));
		list.getAdapter().getView(0, null, list).performClick();
		// The click starts FriendPaymentList, and the same intent builds that screen so it gets
		// the friend's extras.
		Intent intent = nextStarted(friends);
		assertEquals(FriendPaymentList.class.getName(), intent.getComponent().getClassName());
		FriendPaymentList payments = Robolectric.buildActivity(FriendPaymentList.class, intent).setup().get();
		ListView rows = (ListView) payments.findViewById(R.id.list_view);
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// Formats the expected instant with the default time zone and pattern, so the check holds
		// wherever the test runs.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1739500000000L)), row(rows, 0, R.id.date_text));
		assertEquals("85263334444", text(payments, R.id.title_text));
	}

	@Test
	public void listsTheFriendsOfANameWithAnAmpersand() {
		// Renames member 1 with an ampersand and points both friends' parent at the new name.
		// open() passes only if both rows still come back.
		Store.find("members", 1).put("name", "Alice & Co");
		for (int id : new int[] { 31, 32 }) {
			Store.find("members", id).put("parent", "Alice & Co");
		}
		open();
	}

	@Test
	public void footerOpensOrdersAndRefreshes() {
		FriendList friends = open();
		click(friends, R.id.Q1);
		assertEquals(OrderList.class.getName(), AccountTest.opened(friends));
		// Copies member 32 under id 33, so the refresh pressed through S1 must show three rows.
		HashMap joined = new HashMap(Store.find("members", 32));
		joined.put("id", 33);
		Store.insert("members", joined);
		click(friends, R.id.S1);
		ListView list = (ListView) friends.findViewById(R.id.Q2);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
	}

	@Test
	public void footerNeedsAMember() {
		FriendList friends = open();
		// Removes the stored "me" preference, after which R1 starts an activity for result with
		// request code 9999.
		MediaHelper.removePreference(friends, "me", "me");
		click(friends, R.id.R1);
		assertEquals(9999, shadowOf(friends).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void drawerHistoryRowOpensThePaymentList() {
		logIn(1);
		MainList main = Robolectric.buildActivity(MainList.class).setup().get();
		// Opening the menu starts the drawer animation, and settle drives it until the drawer rows
		// are laid out.
		click(main, R.id.overlay_menu);
		settle(main);
		ListView rows = (ListView) main.findViewById(R.id.left_drawer);
		// Clicks the third drawer row, position 2 with id 2, which must open PaymentList.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		settle(main);
		assertEquals(PaymentList.class.getName(), AccountTest.opened(main));
	}

	/** Lets the drawer animate: it only moves while the window is drawn. */
	private static void settle(MainList main) {
		View decor = main.getWindow().getDecorView();
		// The bitmap is at least 1x1 because createBitmap rejects a zero width or height, which a
		// decor view not yet laid out would report.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
		// Sixty 16 ms steps advance the main looper by about a second, drawing after each step so
		// the animation advances.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}
}
