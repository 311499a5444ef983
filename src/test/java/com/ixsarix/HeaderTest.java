/*
 * Checks the member header on MainList. With a member logged in it shows the masked phone and the
 * coin count, refreshMemberInfo updates the coins from the Store, and the header actions open
 * their screens. Without a member the same actions ask for login. A missing network shows a dialog
 * that closes the screen.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ixsarix.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The member header that CoinBaseActivity gives every screen, seen on the home screen. */
public class HeaderTest extends AppTest {

	private static void touch(MainList main, int id) {
		// Sends only an ACTION_DOWN at the view's origin. That is enough for the views touched
		// here to start their screens.
		main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void showsTheMaskedMemberAndRefreshesTheCoinsFromTheServer() {
		logIn(1);
		MainList main = Robolectric.buildActivity(MainList.class).setup().get();
		// The name shows the phone number with its last four digits replaced by x.
		assertEquals("8529123xxxx", text(main, R.id.member_name));
		assertEquals("100", text(main, R.id.coin_count));
		// Changes the balance in the Store. refreshMemberInfo fetches it in the background, hence
		// the wait for "55".
		Store.find("members", 1).put("coin", 55);
		main.refreshMemberInfo();
		waitFor(() -> "55".equals(text(main, R.id.coin_count)));
		touch(main, R.id.coin_count);
		assertEquals(RechargeListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		click(main, R.id.account_button);
		assertEquals(Account.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void withoutAMemberTheCoinsAndAccountOpenLogin() {
		MainList main = Robolectric.buildActivity(MainList.class).setup().get();
		// Without a login the header shows not_logged_in and 0 coins. Both actions then start
		// Login for result with request code 9999.
		assertEquals(context.getString(R.string.not_logged_in), text(main, R.id.member_name));
		assertEquals("0", text(main, R.id.coin_count));
		touch(main, R.id.coin_count);
		assertEquals(9999, shadowOf(main).getNextStartedActivityForResult().requestCode);
		click(main, R.id.account_button);
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
		click(main, R.id.back_button);
		assertTrue(main.isFinishing());
	}

	@Test
	public void noNetworkDialogClosesTheScreen() {
		// Clearing the active network makes MainList show no_network_message during setup.
		// Confirming that dialog finishes the activity.
		shadowOf((ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainList main = Robolectric.buildActivity(MainList.class).setup().get();
		assertEquals(context.getString(R.string.no_network_message), dialogText());
		clickDialog(R.id.dialog_confirm);
		assertTrue(main.isFinishing());
	}
}
