package com.ixsarix;

import android.app.Dialog;
import android.widget.TextView;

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
		list.add(new HashMap(Store.find(table, id)));
		h.value = list;
		return h;
	}

	static Map<String, Object> order(int id) {
		return Store.find("customer_orders", id);
	}

	/** Waits for a dialog to show and returns its title and message. */
	static String dialogText() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(R.id.dialog_title)).getText() + "|" + ((TextView) d.findViewById(R.id.dialog_message)).getText();
	}

	static void confirmDialog() {
		dialogText();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
	}
}
