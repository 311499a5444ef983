/*
 * Tests the horse screen started through RaceTest's start and with, using the runners extra. It
 * checks a run row, the name, and the country that loads later. It also checks what the purchase
 * fields show after logging in from the header: an earlier purchase recorded in match_orders, or
 * Free for an expired race.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ixsarix.stub.Store;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class HorseListTest extends RaceTest {

	@Test
	public void theHorsesRunsAndProfileShow() {
		HorseList horse = start(HorseList.class, with(HorseList.class, "runners", 1));
		ListView list = rows(horse, R.id.listView, 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("+21", text(row, R.id.ho_day_diff));
		assertEquals("Golden Arrow", text(horse, R.id.horseNameView));
		// The country arrives after the rest of the screen, so the test waits for "HK".
		waitFor(() -> "HK".equals(text(horse, R.id.ho_country)));
	}

	/** Logging in from the header checks this member's purchases, or frees an expired race's. */
	private HorseList afterLogin(int runner, int expired) {
		HorseList horse = start(HorseList.class, with(HorseList.class, "runners", runner, "expired", expired));
		// The account button starts login for result with request code 9999. logIn followed by a
		// RESULT_OK reply acts as a successful login, after which the screen checks purchases
		// again.
		click(horse, R.id.account_button);
		ShadowActivity.IntentForResult login = shadowOf(horse).getNextStartedActivityForResult();
		assertEquals(9999, login.requestCode);
		logIn(1);
		shadowOf(horse).receiveResult(login.intent, Activity.RESULT_OK, null);
		return horse;
	}

	@Test
	public void afterLoginAPastPurchaseShows() {
		Map<String, Object> order = new HashMap<>();
		order.put("user_id", 1);
		order.put("product_id", 2);
		order.put("department_type", 2);
		// Inserts a past order for member 1 with product_id 2 and department_type 2. With runner 2
		// the paid field must show Purchased.
		Store.insert("match_orders", order);
		HorseList horse = afterLogin(2, 0);
		waitFor(() -> "Purchased".equals(text(horse, R.id.paidTextX)));
	}

	@Test
	public void afterLoginAnExpiredRaceIsFree() {
		HorseList horse = afterLogin(7, 1);
		waitFor(() -> "Free".equals(text(horse, R.id.paidText0)));
	}
}
