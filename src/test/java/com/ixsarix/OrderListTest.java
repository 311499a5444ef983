/*
 * Tests OrderList and its search screen against the stub's orders for member 1. Searches travel
 * through intents: OrderList starts OrderSearch, whose search button starts OrderList again with
 * the filters, and each started intent is fed to a freshly built activity. OrderSearch restores
 * the dates of the previous search, so a later search screen shows what an earlier one chose. Rows
 * are read through OrderTestBase.row, which joins the visible texts.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.res.DrawableResourceIds;
import app.res.ViewResourceIds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OrderListTest extends OrderTestBase {

	OrderList open() {
		OrderList a = Robolectric.buildActivity(OrderList.class).setup().get();
		return a;
	}

	@Test
	public void showsTheMembersOrdersNewestFirst() {
		logIn(1);
		OrderList a = open();
		// The list fills asynchronously; count returns -1 until an adapter is set.
		waitFor(() -> count(a, ViewResourceIds.listViewId) == 3);
		// The spending entry comes before the recharge. Only the start of each row is compared.
		assertTrue(row(a, ViewResourceIds.listViewId, 0).startsWith("Race tips 2|Spent 30 coins|20"));
		assertTrue(row(a, ViewResourceIds.listViewId, 1).startsWith("Recharge 100 coins|Earned 100 coins|20"));
	}

	@Test
	public void searchByDateAndKeywordFiltersTheList() {
		logIn(1);
		OrderList list = open();
		click(list, DrawableResourceIds.action_button);
		Intent next = nextStarted(list);
		assertEquals(OrderSearch.class.getName(), next.getComponent().getClassName());
		OrderSearch s = Robolectric.buildActivity(OrderSearch.class, next).setup().get();
		// The month is 1-based here; pickDate converts it for the picker.
		pickDate(s, ViewResourceIds.startDateView, 2024, 3, 5);
		((android.widget.EditText) s.findViewById(ViewResourceIds.keywordField)).setText("tips");
		click(s, ViewResourceIds.searchButton);
		OrderList a = Robolectric.buildActivity(OrderList.class, nextStarted(s)).setup().get();
		waitFor(() -> count(a, ViewResourceIds.listViewId) == 1);
		assertTrue(row(a, ViewResourceIds.listViewId, 0).startsWith("Race tips 2|"));
	}

	@Test
	public void clearedFiltersAreNotSavedAgain() {
		logIn(1);
		OrderSearch s = Robolectric.buildActivity(OrderSearch.class).setup().get();
		pickDate(s, ViewResourceIds.startDateView, 2024, 3, 5);
		pickDate(s, ViewResourceIds.endDateView, 2024, 3, 6);
		click(s, ViewResourceIds.searchButton);
		// A new OrderSearch shows the start date saved by the previous search.
		s = Robolectric.buildActivity(OrderSearch.class).setup().get();
		assertEquals("2024/03/05", text(s, ViewResourceIds.startDateView));
		// After both dates are cleared and the search runs again, the next OrderList shows all
		// three orders, so the old range was not kept.
		click(s, ViewResourceIds.clearStartButton);
		click(s, ViewResourceIds.clearEndButton);
		click(s, ViewResourceIds.searchButton);
		OrderList a = open();
		waitFor(() -> count(a, ViewResourceIds.listViewId) == 3);
	}

	@Test
	public void tabsNeedALoggedInMember() {
		OrderList a = open();
		click(a, ViewResourceIds.tab1View);
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		logIn(1);
		click(a, ViewResourceIds.tab2View);
		assertEquals(FriendList.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void aLoginFromATabShowsTheMembersOrdersOnReturn() {
		ActivityController<OrderList> c = Robolectric.buildActivity(OrderList.class).setup();
		click(c.get(), ViewResourceIds.tab1View);
		logIn(1);
		// Cycling the lifecycle after logIn lets the screen see the member on return and load the
		// orders.
		c.pause().stop().restart().start().resume();
		waitFor(() -> count(c.get(), ViewResourceIds.listViewId) == 3);
	}
}
