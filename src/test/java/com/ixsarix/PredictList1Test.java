/*
 * Exercises the PredictList1 screen, started with a member logged in and with row 1 of "matches"
 * passed the way RaceTest.with passes it. Each test reads what it needs from the live Store rows:
 * coin balances, member names and weight_sets rows. The tests cover the shown weights, a paid item
 * with its repeat purchase, a short balance, and the rule that weights save only when they add up
 * to one. The helpers that wait, such as rows and dialogShows, let the screen's background loading
 * finish before anything is asserted.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsarix.stub.Store;

import org.junit.Test;

public class PredictList1Test extends RaceTest {

	/**
	 * Logs in before the screen is built, because setup runs the whole start lifecycle, so the
	 * member must already be stored when the screen first loads.
	 */
	private PredictList1 predictions(int member) {
		logIn(member);
		return start(PredictList1.class, with(PredictList1.class, "matches", 1));
	}

	@Test
	public void theLatestWeightSetShows() {
		PredictList1 predictions = predictions(1);
		// Nothing is read until all 26 rows are present, because the adapter fills in only after
		// the screen finishes loading.
		ListView list = rows(predictions, R.id.Q2, 26);
		waitFor(() -> text(predictions, R.id.m).contains("Alice Chan"));
		// Inflates the first row straight from the adapter, so the check does not depend on which
		// rows the ListView has laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Factor 1", text(row, R.id.A2));
		assertEquals("4.0", text(row, R.id.o6));
	}

	@Test
	public void thePaidButtonDebitsTenCoinsThenOpensTheAnalysis() {
		PredictList1 predictions = predictions(1);
		click(predictions, R.id.R1);
		dialogShows("Purchase done.");
		// The balance is read back from the Store row, so 90 is the value the screen wrote after
		// the debit.
		assertEquals(90, coins(1));
		clickDialog(R.id.dialog_confirm);
		// A second tap on the same paid item gets a different answer, and only confirming that
		// answer starts the next screen.
		click(predictions, R.id.R1);
		dialogShows("You have already bought this.");
		clickDialog(R.id.dialog_confirm);
		assertEquals(AnalystList3.class.getName(), waitStarted(predictions));
	}

	@Test
	public void aMemberNameWithAnAmpersandIsDebited() {
		// The name is changed in Store before the screen starts, so the purchase request carries
		// the ampersand, and the debit must still land.
		Store.find("members", 1).put("name", "Chan & Lee");
		PredictList1 predictions = predictions(1);
		click(predictions, R.id.R1);
		dialogShows("Purchase done.");
		assertEquals(90, coins(1));
	}

	@Test
	public void aShortBalanceOffersARecharge() {
		PredictList1 predictions = predictions(2);
		click(predictions, R.id.R1);
		dialogShows("Not enough coins. Recharge now?");
		// Member 2 keeps a balance of 5, so the refusal to buy debits nothing.
		assertEquals(5, coins(2));
	}

	@Test
	public void weightsAreSavedOnlyWhenTheyAddUpToOne() {
		PredictList1 predictions = predictions(1);
		ListView list = rows(predictions, R.id.Q2, 26);
		// S1 is tapped once before any edit; each later tap tries to save.
		click(predictions, R.id.S1);
		EditText weight = (EditText) list.getAdapter().getView(0, null, list).findViewById(R.id.o6);
		weight.setText("50");
		// IME_ACTION_DONE commits the typed value, just as the keyboard's done key would.
		weight.onEditorAction(EditorInfo.IME_ACTION_DONE);
		click(predictions, R.id.S1);
		dialogShows("The weights must add up to 1");
		// Setting the row back to its loaded value of 4.0 restores a total that the screen
		// accepts.
		weight.setText("4");
		weight.onEditorAction(EditorInfo.IME_ACTION_DONE);
		click(predictions, R.id.S1);
		dialogShows("Weights saved");
		// A second weight_sets row means a save adds a new set and leaves the earlier one in
		// place.
		assertEquals(2, Store.table("weight_sets").size());
		assertTrue(Store.find("weight_sets", 2).get("merchant_name").equals("Alice Chan"));
	}

	@Test
	public void aClearedWeightKeepsItsValue() {
		PredictList1 predictions = predictions(1);
		ListView list = rows(predictions, R.id.Q2, 26);
		click(predictions, R.id.S1);
		EditText weight = (EditText) list.getAdapter().getView(0, null, list).findViewById(R.id.o6);
		// The save still passes the add-up-to-one check, which it could not do if the blank were
		// read as zero: that row held 4.0.
		weight.setText("");
		weight.onEditorAction(EditorInfo.IME_ACTION_DONE);
		click(predictions, R.id.S1);
		dialogShows("Weights saved");
	}
}
