/*
 * Shared helpers for the customer and order tests: reading and wrapping rows of the Store's
 * customers table, and waiting for and confirming the app's dialogs.
 */
package com.ixsarix;

import app.res.ResourceHolder;

import com.ixsarix.stub.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

/** Helpers shared by the customer and order screen tests. */
public abstract class CustomerTest extends AppTest {

	/** A stand-in row, as the app passes it on: one map in a ResourceHolder. */
	static ResourceHolder holder(String table, int id) {
		ResourceHolder h = new ResourceHolder();
		ArrayList list = new ArrayList();
		// Wraps a copy of the row in a new HashMap, so changes the screen makes to it do not reach
		// the Store's row.
		list.add(new HashMap(Store.find(table, id)));
		h.value = list;
		return h;
	}

	static Map<String, Object> order(int id) {
		// Orders and customers are both read from the customers table. Tests put values into the
		// returned map to change later replies, as with error_code.
		return Store.find("customers", id);
	}

	/** Waits for a dialog to show and returns its text. */
	static String shown() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return dialogText();
	}

	static void confirmDialog() {
		// Waits for the dialog first, since its confirm button can only be clicked once it shows.
		shown();
		clickDialog(R.id.dialog_confirm);
	}
}
