/*
 * Drives the AnalystList3 screen for match 1: its rate table and the hot-tab filter, the
 * ghost-mode popular-loss column, and the screens its rows, title and buttons start. Most tests
 * open it through analysis, which logs member 1 in first. The guest test starts it with no member
 * and answers the Login it opens by hand through endLogin. Started screens are read from the
 * activity shadow's queue of started intents, one nextStarted call per expected start.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AnalystList3Test extends RaceTest {

	/**
	 * logIn must run before start so the member preference already exists when the screen is
	 * created; ghost_mode 1 is the value the ghost-column test uses, 0 the plain one.
	 */
	private AnalystList3 analysis(int ghostMode) {
		logIn(1);
		return start(AnalystList3.class, with(AnalystList3.class, "matches", 1).putExtra("ghost_mode", ghostMode));
	}

	@Test
	public void theTableShowsRatesFromPastRunsAndTheHotTabNarrowsIt() {
		AnalystList3 analysis = analysis(0);
		// Match 1 gives four rows here, and the hot tab leaves two of them.
		ListView list = rows(analysis, R.id.listView, 4);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Golden Arrow", text(row, R.id.horseName));
		// The rate is shown with one decimal and a percent sign, as in "50.0%".
		assertEquals("50.0%", text(row, R.id.win_position_percentage_horse));
		click(analysis, R.id.hot);
		rows(analysis, R.id.listView, 2);
	}

	@Test
	public void aHorseOpensItsHistoryAndTheTitleThePredictionsOfThisRace() {
		AnalystList3 analysis = analysis(0);
		ListView list = rows(analysis, R.id.listView, 4);
		list.getAdapter().getView(0, null, list).findViewById(R.id.horseName).performClick();
		// A tap on a horse name starts HorseList; the title tap below starts PredictList1 with an
		// "another" extra, which is only checked for presence.
		assertEquals(HorseList.class.getName(), nextStarted(analysis).getComponent().getClassName());
		click(analysis, R.id.mainTitle);
		Intent predictions = nextStarted(analysis);
		assertEquals(PredictList1.class.getName(), predictions.getComponent().getClassName());
		assertEquals(true, predictions.hasExtra("another"));
	}

	@Test
	public void ghostModeLinksAJockeysPopularLosses() {
		AnalystList3 analysis = analysis(1);
		ListView list = rows(analysis, R.id.listView, 4);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("100.0%", text(row, R.id.lost_percentage_popular_racer_ghost));
		row.findViewById(R.id.lost_percentage_popular_racer_ghost).performClick();
		// The intent the ghost column started is passed to start unchanged, so PopularLostList
		// gets exactly the extras the row set; a tap on k6 then grows its Q2 list from 2 to 3
		// rows.
		PopularLostList losses = start(PopularLostList.class, nextStarted(analysis));
		rows(losses, R.id.Q2, 2);
		click(losses, R.id.k6);
		rows(losses, R.id.Q2, 3);
	}

	@Test
	public void itsButtonsOpenTheAccountOrdersNewsAndRecharge() {
		AnalystList3 analysis = analysis(0);
		int[] buttons = {R.id.updateAccountBtn, R.id.myWinList, R.id.docBtn, R.id.newsBtn, R.id.recBtn};
		Class[] screens = {UpdateAccount.class, OrderList.class, Account.class, NewsList.class, RechargeListActivity.class};
		// The arrays are parallel: button i must start screen i, so a new button needs its class
		// at the same index.
		for (int i = 0; i < buttons.length; i++) {
			click(analysis, buttons[i]);
			assertEquals(screens[i].getName(), nextStarted(analysis).getComponent().getClassName());
		}
	}

	/** Ends the Login just opened with this result, after forgetting the screens started so far. */
	private static void endLogin(AnalystList3 analysis, int resultCode) {
		ShadowActivity.IntentForResult login = shadowOf(analysis).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(analysis).clearNextStartedActivities();
		shadowOf(analysis).receiveResult(login.intent, resultCode, null);
	}

	@Test
	public void withoutAMemberTheTableShowsAndAClosedLoginStaysClosed() {
		AnalystList3 analysis = start(AnalystList3.class, with(AnalystList3.class, "matches", 1));
		rows(analysis, R.id.listView, 4);
		click(analysis, R.id.recBtn);
		// Neither the cancelled Login from recBtn nor the OK Login from docBtn leads to a started
		// screen.
		endLogin(analysis, Activity.RESULT_CANCELED);
		assertNull(nextStarted(analysis));
		click(analysis, R.id.docBtn);
		logIn(1);
		endLogin(analysis, Activity.RESULT_OK);
		assertNull(nextStarted(analysis));
	}
}
