/*
 * Tests OrderStatistics and its search screen for member 1. searchAndShow picks optional start and
 * end days in month 3 and presses the action button. It then checks that OrderStatistics was
 * started, builds it from that intent and waits until the total count is filled. The search screen
 * restores the previous search's dates, so a later search screen starts with them.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.media.MediaHelper;
import app.res.DrawableResourceIds;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderStatisticsTest extends OrderTestBase {

	OrderStatistics searchAndShow(OrderStatisticsSearch s, int startDay, int endDay) {
		// A day of zero or less leaves that date as it is, so a test can keep a restored date or a
		// cleared one.
		if (startDay > 0) pickDate(s, DrawableResourceIds.start_date_text, 2024, 3, startDay);
		if (endDay > 0) pickDate(s, DrawableResourceIds.end_date_text, 2024, 3, endDay);
		click(s, DrawableResourceIds.action_button);
		Intent next = nextStarted(s);
		assertEquals(OrderStatistics.class.getName(), next.getComponent().getClassName());
		OrderStatistics a = Robolectric.buildActivity(OrderStatistics.class, next).setup().get();
		waitFor(() -> !text(a, DrawableResourceIds.total_order_text).isEmpty());
		return a;
	}

	@Test
	public void showsTotalsAndDailyAveragesForTheChosenRange() {
		logIn(1);
		OrderList list = Robolectric.buildActivity(OrderList.class).setup().get();
		click(list, DrawableResourceIds.statistics_button);
		OrderStatistics all = Robolectric.buildActivity(OrderStatistics.class, nextStarted(list)).setup().get();
		// Opened from OrderList with no range, the statistics cover all four orders.
		waitFor(() -> "4".equals(text(all, DrawableResourceIds.total_order_text)));
		click(all, DrawableResourceIds.action_button);
		OrderStatistics a = searchAndShow(Robolectric.buildActivity(OrderStatisticsSearch.class, nextStarted(all)).setup().get(), 1, 2);
		assertEquals("2024/03/01-2024/03/02", text(a, DrawableResourceIds.date_text));
		// Totals for the two-day range are 3 orders, 200.0 price, 40.0 profit and 18.0 distance.
		// Each average divides by the 2 days: 1.5, 100.0, 20.0 and 9.0.
		assertEquals("3|200.0|40.0|18.0", text(a, DrawableResourceIds.total_order_text) + "|" + text(a, DrawableResourceIds.total_price_text)
				+ "|" + text(a, DrawableResourceIds.total_profit_text) + "|" + text(a, DrawableResourceIds.total_distance_text));
		assertEquals("2|1.5|100.0|20.0|9.0", text(a, DrawableResourceIds.days_text) + "|" + text(a, DrawableResourceIds.average_order_text)
				+ "|" + text(a, DrawableResourceIds.average_price_text) + "|" + text(a, DrawableResourceIds.average_profit_text)
				+ "|" + text(a, DrawableResourceIds.average_distance_text));
	}

	@Test
	public void aOneDayRangeShowsAverages() {
		logIn(1);
		OrderStatistics a = searchAndShow(Robolectric.buildActivity(OrderStatisticsSearch.class).setup().get(), 1, 1);
		// A single-day range counts as one day, not zero, so the average equals the total: 2
		// orders over 1 day gives 2.0.
		assertEquals("2|1|2.0", text(a, DrawableResourceIds.total_order_text) + "|" + text(a, DrawableResourceIds.days_text)
				+ "|" + text(a, DrawableResourceIds.average_order_text));
	}

	@Test
	public void anEmptyRangeStaysOnTheSearchScreen() {
		logIn(1);
		OrderStatisticsSearch s = Robolectric.buildActivity(OrderStatisticsSearch.class).setup().get();
		click(s, DrawableResourceIds.action_button);
		// With no dates chosen, the action button starts nothing.
		assertNull(nextStarted(s));
	}

	@Test
	public void aClearedDateIsNotSavedAgain() {
		logIn(1);
		searchAndShow(Robolectric.buildActivity(OrderStatisticsSearch.class).setup().get(), 1, 2);
		OrderStatisticsSearch s = Robolectric.buildActivity(OrderStatisticsSearch.class).setup().get();
		assertEquals("2024/03/01", text(s, DrawableResourceIds.start_date_text));
		click(s, DrawableResourceIds.start_date_clear_button);
		OrderStatistics a = searchAndShow(s, 0, 0);
		// The cleared start date is removed from the "OrderStatistics" preferences. The date text
		// then has nothing before the dash, and the count is 3.
		assertNull(MediaHelper.loadObjectPreference(context, "OrderStatistics", "search_start_date", String.class));
		assertEquals("-2024/03/02|3", text(a, DrawableResourceIds.date_text) + "|" + text(a, DrawableResourceIds.total_order_text));
	}

	@Test
	public void withoutALoggedInMemberLoginOpens() {
		OrderStatistics a = Robolectric.buildActivity(OrderStatistics.class).setup().get();
		// Without a member, the screen starts Login for a result during setup.
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
