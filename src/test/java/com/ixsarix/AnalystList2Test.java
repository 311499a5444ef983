/*
 * Robolectric tests for the race screen opened with a matches id. They cover the runner list and
 * horse history, buying the analysis with coins, a refused short balance, a past purchase, a free
 * expired race, the login redirect for guests, and the news and prediction buttons. Coin balances
 * and match_orders rows are read from Store to confirm what a purchase charged.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.ixsarix.stub.Store;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AnalystList2Test extends RaceTest {

	private AnalystList2 race(int id) {
		// with builds the intent carrying the race id under matches.
		return start(AnalystList2.class, with(AnalystList2.class, "matches", id));
	}

	@Test
	public void runnersShowAndAHorseOpensItsHistory() {
		AnalystList2 race = race(1);
		// Waits for the four runners of race 1.
		ListView list = rows(race, R.id.list_view, 4);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Golden Arrow", text(row, R.id.horse_name_text));
		row.findViewById(R.id.horse_name_text).performClick();
		assertEquals(HorseList.class.getName(), nextStarted(race).getComponent().getClassName());
	}

	@Test
	public void buyingTheAnalysisDebitsTenCoinsAndOpensIt() {
		logIn(1);
		AnalystList2 race = race(1);
		click(race, R.id.bet_btn);
		dialogShows("Purchase successful");
		// Member 1 starts with 100 coins and the analysis costs 10.
		assertEquals(90, coins(1));
		assertEquals(1, Store.where("match_orders", "user_id", 1).size());
		clickDialog(R.id.dialog_confirm);
		assertEquals(AnalystList3.class.getName(), waitStarted(race));
	}

	@Test
	public void aShortBalanceIsRefusedAndOffersARecharge() {
		logIn(2);
		AnalystList2 race = race(1);
		click(race, R.id.dinner_btn);
		dialogShows("Not enough coins. Recharge now?");
		// Member 2 holds 5 coins, so nothing is debited.
		assertEquals(5, coins(2));
		clickDialog(R.id.dialog_confirm);
		assertEquals(RechargeListActivity.class.getName(), nextStarted(race).getComponent().getClassName());
	}

	@Test
	public void aPastPurchaseOpensTheAnalysisWithoutADebit() {
		Map<String, Object> order = new HashMap<>();
		order.put("user_id", 1);
		order.put("product_id", 1);
		order.put("department_type", 0);
		// A matching order with department_type 0 marks the analysis as bought, so the button
		// opens it without a charge.
		Store.insert("match_orders", order);
		logIn(1);
		AnalystList2 race = race(1);
		waitFor(() -> "Purchased".equals(text(race, R.id.bet_tv)));
		click(race, R.id.bet_btn);
		assertEquals(AnalystList3.class.getName(), nextStarted(race).getComponent().getClassName());
		assertEquals(100, coins(1));
	}

	@Test
	public void anExpiredRaceIsFree() {
		logIn(1);
		// Race 3 is over, so its analysis opens with ghost_mode 1 and no charge.
		AnalystList2 race = race(3);
		assertEquals("Free (race over)", text(race, R.id.dinner_tv));
		click(race, R.id.dinner_btn);
		assertEquals(1, nextStarted(race).getIntExtra("ghost_mode", 0));
		assertEquals(100, coins(1));
	}

	@Test
	public void buyingNeedsAMember() {
		AnalystList2 race = race(1);
		click(race, R.id.bet_btn);
		// A guest is sent to login for a result with request code 9999.
		assertEquals(9999, shadowOf(race).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void newsOpensAndAMemberOpensThisRacesPredictions() {
		logIn(1);
		AnalystList2 race = race(1);
		click(race, R.id.news_btn);
		assertEquals(NewsList.class.getName(), nextStarted(race).getComponent().getClassName());
		click(race, R.id.prediction_btn);
		PredictList1 predictions = start(PredictList1.class, nextStarted(race));
		// The predictions screen receives this race under another.
		assertEquals(true, predictions.getIntent().hasExtra("another"));
	}
}
