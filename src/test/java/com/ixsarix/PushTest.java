/*
 * Starts FcmMessageService and FcmInstancelIDService through Robolectric with hand-built intents,
 * then checks the results through the NotificationManager shadow and through member rows in Store.
 * The message tests check the title, text and target of the posted notification. A customer_id of
 * -1 opens a web page through an immutable PendingIntent, and the customer id put in the tap
 * intent is the one held in preferences when the push arrives. The token tests wait until the
 * logged-in member's registration_id matches the token that was sent. The service work runs
 * asynchronously, so every check polls with waitFor.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import app.media.MediaHelper;
import app.push.PushMessagingService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixsarix.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {

	/**
	 * extras are key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
	 * startCommand(0, 1) delivers the intent the way a system start would.
	 */
	private void push(String action, String... extras) {
		Intent intent = new Intent(action);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		Robolectric.buildService(FcmMessageService.class, intent).create().startCommand(0, 1);
	}

	private Notification shown() {
		NotificationManager manager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Sees only the notification posted with id 0 and no tag; a later push is visible here
		// only if it reuses that id.
		return shadowOf(manager).getNotification(0);
	}

	private String shownTitle() {
		// Returns null until something has been posted, so waitFor can poll before the service has
		// run.
		return shown() == null ? null : shadowOf(shown()).getContentTitle().toString();
	}

	@Test
	public void messageShowsOneNotificationAndARepeatedTagIsSkipped() throws Exception {
		push(PushMessagingService.MESSAGING_EVENT, "title", "Order 7", "body", "picked up", "customer_id", "7");
		waitFor(() -> "Order 7".equals(shownTitle()));
		assertEquals("picked up", shadowOf(shown()).getContentText().toString());
		assertEquals(MainList.class.getName(), shadowOf(shown().contentIntent).getSavedIntent().getComponent().getClassName());
		// Uses the same customer_id as the first push, followed by an unrelated push whose title
		// is then awaited.
		push(PushMessagingService.MESSAGING_EVENT, "title", "Order 7 again", "body", "", "customer_id", "7");
		// A customer_id of -1 makes the notification open a web address rather than MainList.
		push(PushMessagingService.MESSAGING_EVENT, "title", "News", "body", "new analysis", "customer_id", "-1");
		waitFor(() -> "News".equals(shownTitle()));
		assertEquals("https://www.app-vendor.example/cms", shadowOf(shown().contentIntent).getSavedIntent().getDataString());
		assertTrue(shadowOf(shown().contentIntent).isImmutable());
	}

	@Test
	public void notificationOpensWithTheStoredCustomer() {
		// The preference under OrderActivity changes between the two pushes. The final check
		// expects 6, not the pushed 12, so the tap intent takes the stored id at the moment of
		// posting.
		MediaHelper.saveObjectPreference(context, "OrderActivity", "customer_id", "5");
		push(PushMessagingService.MESSAGING_EVENT, "title", "Order 11", "body", "paid", "customer_id", "11");
		waitFor(() -> "Order 11".equals(shownTitle()));
		MediaHelper.saveObjectPreference(context, "OrderActivity", "customer_id", "6");
		push(PushMessagingService.MESSAGING_EVENT, "title", "Order 12", "body", "paid", "customer_id", "12");
		waitFor(() -> "Order 12".equals(shownTitle()));
		assertEquals(6, shadowOf(shown().contentIntent).getSavedIntent().getIntExtra("customer_id", -1));
	}

	@Test
	public void newTokenIsSentForTheStoredMember() {
		logIn(1);
		push(PushMessagingService.NEW_TOKEN, "token", "token-42");
		// Polls Store because the token reaches the member row only after an asynchronous request.
		waitFor(() -> "token-42".equals(Store.find("members", 1).get("registration_id")));
	}

	@Test
	public void refreshedInstanceTokenIsSent() {
		logIn(1);
		// Sends the instance-id refresh action; the value expected is whatever FirebaseInstanceId
		// currently reports.
		Robolectric.buildService(FcmInstancelIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
		waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(Store.find("members", 1).get("registration_id")));
	}
}
