package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.media.MediaHelper;

import com.ixsarix.stub.Store;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class CustomerServicesTest extends CustomerTest {

	String lastStatus() {
		return (String) MediaHelper.loadObjectPreference(context, "last_driver_status_11", "last_driver_status_11", String.class);
	}

	@Test
	public void orderServiceNoticesMerchantStatusChange() {
		CustomerOrderNotificationService s = Robolectric.buildService(CustomerOrderNotificationService.class).create().get();
		CustomerOrderNotificationService.CustomerOrderNotificationBinder b = (CustomerOrderNotificationService.CustomerOrderNotificationBinder) s.onBind(null);
		b.startPolling(11);
		waitFor(() -> "1".equals(lastStatus()));
		order(11).put("merchant_status", 3);
		b.startPolling(11);
		waitFor(() -> "3".equals(lastStatus()));
	}

	@Test
	public void listServiceNotifiesTheMembersNewEntry() {
		logIn(1);
		CustomerListNotificationService s = Robolectric.buildService(CustomerListNotificationService.class).create().get();
		CustomerListNotificationService.ServiceBinder b = (CustomerListNotificationService.ServiceBinder) s.onBind(null);
		Map<String, Object> row = new HashMap<>(order(11));
		row.remove("id");
		Store.insert("customers", row);
		b.restartPolling();
		waitFor(() -> s.lastId != -1);
		Store.insert("customers", row);
		b.restartPolling();
		NotificationManager nm = context.getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(nm).size() == 1);
		assertEquals("Customer:Bob Lee", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString());
	}

	View card(String orderId) {
		logIn(1);
		MediaHelper.saveObjectPreference(context, "floating_service_customer_id", "floating_service_customer_id", orderId);
		FloatingViewService s = Robolectric.buildService(FloatingViewService.class).create().get();
		ShadowWindowManagerImpl wm = Shadow.extract(s.getSystemService(android.view.WindowManager.class));
		waitFor(() -> !wm.getViews().isEmpty() || shadowOf((Application) context).peekNextStartedActivity() != null);
		return wm.getViews().isEmpty() ? null : wm.getViews().get(0);
	}

	@Test
	public void floatingCardAcceptsAnOpenOrder() {
		View v = card("14");
		assertEquals("14", ((TextView) v.findViewById(R.id.s2)).getText().toString());
		v.findViewById(R.id.a).performClick();
		waitFor(() -> Integer.valueOf(0).equals(order(14).get("merchant_status")));
		assertEquals(1, order(14).get("merchant_id"));
	}

	@Test
	public void floatingCardOpensATakenOrder() {
		card("11");
		Intent i = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(CustomerOrder.class.getName(), i.getComponent().getClassName());
		assertEquals("11", i.getStringExtra("customer_id"));
	}
}
