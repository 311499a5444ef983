/*
 * Checks the second order screen for customer_id "11" with member 1 logged in. Once the order
 * number has loaded, its two call buttons dial two different numbers. Pausing the activity ends
 * its refresh thread.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CustomerOrder2Test extends CustomerTest {

	ActivityController<CustomerOrder2> open() {
		logIn(1);
		Intent i = new Intent(context, CustomerOrder2.class).putExtra("customer_id", "11");
		return Robolectric.buildActivity(CustomerOrder2.class, i).setup();
	}

	@Test
	public void callButtonsDialTheCustomerAndTheMerchant() {
		// CALL_PHONE is granted up front so the call buttons can start their dial intents.
		shadowOf((Application) context).grantPermissions(Manifest.permission.CALL_PHONE);
		CustomerOrder2 a = open().get();
		// Waits for the order number to show, so the phone numbers are loaded before the buttons
		// are pressed.
		waitFor(() -> text(a, R.id.order_no).length() > 0);
		click(a, R.id.call_button);
		assertEquals("tel:85298765432", nextStarted(a).getDataString());
		click(a, R.id.call_button2);
		assertEquals("tel:85291234567", nextStarted(a).getDataString());
	}

	@Test
	public void refreshStopsWhenPaused() throws Exception {
		ActivityController<CustomerOrder2> c = open();
		// Takes the thread before pausing. The pause must make it finish within the two-second
		// join.
		Thread refresh = c.get().refreshThread;
		c.pause();
		refresh.join(2000);
		assertFalse(refresh.isAlive());
	}
}
