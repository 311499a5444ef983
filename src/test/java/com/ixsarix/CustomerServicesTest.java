/*
 * Tests the background services behind the customer screens. The order poller notifies when an
 * order's merchant_status changes. The list poller notifies about new customers and starts
 * FloatingViewService, whose card accepts an order, reacts to drags and taps, or opens the order
 * instead. The pollers sleep between rounds: tests find the sleeping thread with sleepingPoller,
 * change the Store, then interrupt the thread so the next round runs at once. Each service must
 * also stop its thread when destroyed.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.media.MediaHelper;

import com.ixsarix.stub.Store;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class CustomerServicesTest extends CustomerTest {

	String lastStatus() {
		// Reads the last status the order poller stored for order 11, from a preference file and
		// key that share one name.
		return (String) MediaHelper.loadObjectPreference(context, "last_driver_status_11", "last_driver_status_11", String.class);
	}

	/** The given service's polling thread, once it sleeps after a round; an interrupt starts its next round. */
	static Thread sleepingPoller(Class<?> service) {
		Thread[] poller = new Thread[1];
		waitFor(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// A thread counts as the poller when its class is nested in the service class and
				// it is in TIMED_WAITING, that is, sleeping with a timeout. If several match, the
				// last one found wins.
				if (t.getClass().getEnclosingClass() == service && t.getState() == Thread.State.TIMED_WAITING) {
					poller[0] = t;
				}
			}
			return poller[0] != null;
		});
		return poller[0];
	}

	Notification notified() {
		NotificationManager nm = context.getSystemService(NotificationManager.class);
		// Waits for exactly one posted notification. A second notification would stop this wait
		// from ever succeeding.
		waitFor(() -> shadowOf(nm).size() == 1);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	@Test
	public void customerOrderPollsItsOrderAndNotifiesWhenItIsTaken() {
		logIn(1);
		Robolectric.buildActivity(CustomerOrder.class, new Intent(context, CustomerOrder.class).putExtra("customer_id", "11")).setup();
		Thread poller = sleepingPoller(CustomerOrderNotificationService.class);
		// After the first round the stored status is "1", the order's starting status.
		assertEquals("1", lastStatus());
		// Setting status 0 and waking the poller makes its next round see the change, post "Order
		// taken" with "Bob" and store "0".
		order(11).put("merchant_status", 0);
		poller.interrupt();
		Notification n = notified();
		assertEquals("Order taken|Bob", shadowOf(n).getContentTitle() + "|" + shadowOf(n).getContentText());
		assertEquals("0", lastStatus());
	}

	@Test
	public void customerListWatchesNewEntriesAndOffersThemOnTheFloatingCard() {
		logIn(1);
		// The first copy of order 14 exists before the list starts. The second copy, inserted
		// while the poller sleeps, is the entry the notification and the card must show.
		Map<String, Object> row = new HashMap<>(order(14));
		row.remove("id");
		Store.insert("customers", row);
		Robolectric.buildActivity(CustomerList.class).setup();
		Thread poller = sleepingPoller(CustomerListNotificationService.class);
		Map<String, Object> entry = Store.insert("customers", row);
		poller.interrupt();
		assertEquals("Customer:Bob Lee", shadowOf(notified()).getContentTitle().toString());
		// The list service goes on to start FloatingViewService from its background round, hence
		// the wait.
		waitFor(() -> {
			Intent started = shadowOf((Application) context).getNextStartedService();
			return started != null && FloatingViewService.class.getName().equals(started.getComponent().getClassName());
		});
		shadowOf((Application) context).clearNextStartedActivities(); // the list's permission request
		// The card shows the id of the entry inserted while the poller slept, as a string.
		assertEquals(String.valueOf(entry.get("id")), ((TextView) card().findViewById(R.id.s2)).getText().toString());
	}

	@Test
	public void customerListServiceStopsPollingWhenDestroyed() throws Exception {
		ServiceController<CustomerListNotificationService> service = Robolectric.buildService(CustomerListNotificationService.class).create();
		((CustomerListNotificationService.ServiceBinder) service.get().onBind(null)).restartPolling();
		Thread poller = service.get().refreshThread;
		service.destroy();
		poller.join(5000);
		assertFalse(poller.isAlive());
	}

	View card(String orderId) {
		logIn(1);
		// Stores the order id where FloatingViewService reads its entry, then builds the service.
		MediaHelper.saveObjectPreference(context, "floating_service_customer_id", "floating_service_customer_id", orderId);
		return card();
	}

	/** The floating card for the stored entry, or null where the service opened the entry instead. */
	View card() {
		FloatingViewService s = Robolectric.buildService(FloatingViewService.class).create().get();
		// The service adds its card through the WindowManager, and the shadow lists every view
		// added that way.
		ShadowWindowManagerImpl wm = Shadow.extract(s.getSystemService(android.view.WindowManager.class));
		View[] card = new View[1];
		waitFor(() -> {
			for (View v : wm.getViews()) {
				// A view is taken as the card when it contains R.id.s2. The wait ends either on
				// the card or once the service has started an activity instead.
				card[0] = v.findViewById(R.id.s2) != null ? v : card[0];
			}
			return card[0] != null || shadowOf((Application) context).peekNextStartedActivity() != null;
		});
		return card[0];
	}

	@Test
	public void floatingCardAcceptsAnOpenOrder() {
		View v = card("14");
		assertEquals("14", ((TextView) v.findViewById(R.id.s2)).getText().toString());
		// Button a accepts open order 14: its status becomes 0 and merchant_id becomes the
		// logged-in member 1.
		v.findViewById(R.id.a).performClick();
		waitFor(() -> Integer.valueOf(0).equals(order(14).get("merchant_status")));
		assertEquals(1, order(14).get("merchant_id"));
	}

	@Test
	public void draggingTheFloatingCardUpOrLeftOpensNothingAndATapOpensTheList() {
		View handle = card("14").findViewById(R.id.T4);
		View.OnTouchListener touch = shadowOf(handle).getOnTouchListener();
		// A press at (200,200) moved to (120,150), 80 px left and 50 px up, is a drag, so
		// releasing it starts nothing.
		touch.onTouch(handle, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
		touch.onTouch(handle, MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 120, 150, 0));
		touch.onTouch(handle, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 120, 150, 0));
		assertNull(shadowOf((Application) context).getNextStartedActivity());
		// A press and release only 2 px right and 1 px down counts as a tap and opens
		// CustomerList.
		touch.onTouch(handle, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 150, 0));
		touch.onTouch(handle, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 122, 151, 0));
		assertEquals(CustomerList.class.getName(), shadowOf((Application) context).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void floatingCardOpensATakenOrder() {
		// For order 11 the service opens CustomerOrder with customer_id "11" instead of showing a
		// card, so card() returns null here.
		card("11");
		Intent i = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(CustomerOrder.class.getName(), i.getComponent().getClassName());
		assertEquals("11", i.getStringExtra("customer_id"));
	}

	@Test
	public void customerOrderPollingEndsWithTheService() throws Exception {
		ServiceController<CustomerOrderNotificationService> c = Robolectric.buildService(CustomerOrderNotificationService.class).create();
		((CustomerOrderNotificationService.CustomerOrderNotificationBinder) c.get().onBind(null)).startPolling(11);
		Thread poller = c.get().pollingThread;
		c.destroy();
		poller.join(2000);
		assertFalse(poller.isAlive());
	}
}
