/*
 * Drives the order detail screen for rows of the Store's customers table, opened with a string
 * customer_id extra. open() only builds the activity, for tests that expect a dialog straight
 * away. loaded() also waits for the job number, which shows the order has arrived. The member
 * passed to logIn decides which status changes the server accepts. The error_code stored on an
 * order row decides which dialog opening that order shows.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import app.res.ShareDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CustomerOrderTest extends CustomerTest {

	CustomerOrder open(int id) {
		Intent i = new Intent(context, CustomerOrder.class).putExtra("customer_id", String.valueOf(id));
		return Robolectric.buildActivity(CustomerOrder.class, i).setup().get();
	}

	CustomerOrder loaded(int id) {
		CustomerOrder a = open(id);
		waitFor(() -> text(a, R.id.job_number_text).length() > 0);
		return a;
	}

	@Test
	public void showsOrderStartsPollingAndCallsTheCustomer() {
		logIn(1);
		shadowOf((Application) context).grantPermissions(Manifest.permission.CALL_PHONE);
		CustomerOrder a = loaded(11);
		assertEquals("PO-0011", text(a, R.id.job_number_text));
		assertEquals("Kowloon 1 Nathan Road", text(a, R.id.address_text));
		// Opening the order also starts CustomerOrderNotificationService, the poller for this
		// order.
		assertEquals(CustomerOrderNotificationService.class.getName(), shadowOf((Application) context).getNextStartedService().getComponent().getClassName());
		click(a, R.id.call_user_button);
		Intent call = nextStarted(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:85298765432", call.getDataString());
	}

	@Test
	public void cancelSendsStatus90() {
		logIn(1);
		CustomerOrder a = loaded(11);
		// Cancelling asks for confirmation first. The new status is written in the background, so
		// the test waits for 90 to appear on the row.
		click(a, R.id.cancel_button);
		assertEquals("Cancel this order?", shown());
		confirmDialog();
		waitFor(() -> Integer.valueOf(90).equals(order(11).get("merchant_status")));
	}

	@Test
	public void statusChangeRefusedForAnotherMerchantAndThirdPartyOrders() {
		// Member 3 is not accepted for order 11: confirming the cancel shows the blocked dialog
		// and the status stays 1.
		logIn(3);
		CustomerOrder a = loaded(11);
		click(a, R.id.cancel_button);
		confirmDialog();
		assertEquals("This customer is blocked", shown());
		assertEquals(1, order(11).get("merchant_status"));
		logIn(1);
		// Order 13 is refused as taken by a third party, so pickup leaves its status at 0.
		CustomerOrder b = loaded(13);
		click(b, R.id.pickup_button);
		confirmDialog();
		assertEquals("Taken by a third party", shown());
		assertEquals(0, order(13).get("merchant_status"));
	}

	@Test
	public void serverErrorCodesShowDialogs() {
		logIn(1);
		// Order 12 opens straight into the blocked dialog before any text loads, so open() is used
		// rather than loaded().
		open(12);
		assertEquals("This customer is blocked", shown());
		confirmDialog();
		// Changing error_code on the stored row changes the reply. "005" asks the user to retry;
		// "006" says the order is done, and confirming that starts CustomerList.
		order(12).put("error_code", "005");
		open(12);
		assertEquals("Please try again", shown());
		confirmDialog();
		order(12).put("error_code", "006");
		CustomerOrder a = open(12);
		assertEquals("This order is done", shown());
		confirmDialog();
		assertEquals(CustomerList.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void notLoggedInOpensLogin() {
		shadowOf((Application) context).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
		// No member is logged in, so opening the order starts an activity for result with request
		// code 9999.
		CustomerOrder a = open(11);
		assertEquals(9999, shadowOf(a).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void sharedOrderOpensShareDetail() {
		logIn(1);
		CustomerOrder a = loaded(13);
		// The member button passes share_id 3 for order 13. The share screen built from that
		// intent then loads and shows its name.
		click(a, R.id.member_button);
		Intent share = nextStarted(a);
		assertEquals(3, share.getIntExtra("share_id", -1));
		ShareDetailActivity s = Robolectric.buildActivity(ShareDetailActivity.class, share).setup().get();
		waitFor(() -> text(s, R.id.share_name).length() > 0);
		assertEquals("Island Delivery", text(s, R.id.share_name));
	}

	@Test
	public void refreshStopsWhenPaused() throws Exception {
		logIn(1);
		// Builds the controller directly, because open() returns only the activity and pause needs
		// the controller.
		ActivityController<CustomerOrder> c = Robolectric.buildActivity(CustomerOrder.class,
				new Intent(context, CustomerOrder.class).putExtra("customer_id", "11")).setup();
		Thread refresh = c.get().refreshThread;
		c.pause();
		refresh.join(2000);
		assertFalse(refresh.isAlive());
	}
}
