/*
 * Drives the UpdateCustomerOrder2 screen under Robolectric and checks the stored order 11 after
 * each action. The tests cover status buttons that write merchant_status, a confirm dialog before
 * status 90, and the call and file buttons that start the expected intents. There are two ways in.
 * open() passes holder extras and returns only once the order number shows. openById() passes just
 * a customer_id and returns the controller at once, so a test can act before the first load or
 * drive the lifecycle.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class UpdateCustomerOrder2Test extends CustomerTest {

	UpdateCustomerOrder2 open() {
		logIn(1);
		Intent i = new Intent(context, UpdateCustomerOrder2.class).putExtra("merchant", holder("customers", 11)).putExtra("customer", holder("customers", 1));
		UpdateCustomerOrder2 a = Robolectric.buildActivity(UpdateCustomerOrder2.class, i).setup().get();
		// Returns only after the order number view has text, which the tests below treat as the
		// loaded state.
		waitFor(() -> text(a, R.id.order_number).length() > 0);
		return a;
	}

	@Test
	public void showsOrderWithServiceNameAndSetsTaskStatus() {
		UpdateCustomerOrder2 a = open();
		assertEquals("Airport taxi", text(a, R.id.merchant_name3));
		assertEquals("Open", text(a, R.id.status_text));
		click(a, R.id.status_2_button);
		waitFor(() -> "Closed".equals(text(a, R.id.status_text)));
		assertEquals(2, order(11).get("merchant_status"));
	}

	@Test
	public void merchantStatus90ThroughDialog() {
		UpdateCustomerOrder2 a = open();
		click(a, R.id.merchant_status_90_button);
		assertEquals("Cancel this order?", shown());
		confirmDialog();
		// Polled rather than asserted once, so a write that lands after confirmDialog returns
		// still passes.
		waitFor(() -> Integer.valueOf(90).equals(order(11).get("merchant_status")));
	}

	@Test
	public void callsCustomerAndOpensFiles() {
		// Granted before the activity is built, so the permission is already held when the call
		// button is clicked.
		shadowOf((Application) context).grantPermissions(Manifest.permission.CALL_PHONE);
		UpdateCustomerOrder2 a = open();
		click(a, R.id.call_button1);
		assertEquals("tel:85298765432", nextStarted(a).getDataString());
		click(a, R.id.e3_button);
		Intent file = nextStarted(a);
		assertEquals(CustomerFile2.class.getName(), file.getComponent().getClassName());
		assertEquals(0, file.getIntExtra("type", -1));
	}

	ActivityController<UpdateCustomerOrder2> openById() {
		logIn(1);
		return Robolectric.buildActivity(UpdateCustomerOrder2.class, new Intent(context, UpdateCustomerOrder2.class).putExtra("customer_id", "11")).setup();
	}

	@Test
	public void statusButtonWorksBeforeTheFirstLoad() {
		// Taken straight after setup with no wait, so order is still null when the button is
		// pressed.
		UpdateCustomerOrder2 a = openById().get();
		assertNull(a.order);
		click(a, R.id.status_2_button);
		waitFor(() -> Integer.valueOf(2).equals(order(11).get("merchant_status")));
	}

	@Test
	public void refreshStopsWhenPaused() throws Exception {
		ActivityController<UpdateCustomerOrder2> c = openById();
		Thread refresh = c.get().statusRefreshThread;
		c.pause();
		// Waits at most two seconds, and the thread must have ended by then, not just been asked
		// to stop.
		refresh.join(2000);
		assertFalse(refresh.isAlive());
	}
}
