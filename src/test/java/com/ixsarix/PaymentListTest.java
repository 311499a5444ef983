/*
 * Tests PaymentList paging for member 1 and its login gate. The first page holds 24 rows. Touching
 * the more button loads the rest, and the expected total is counted straight from the stub's
 * merchant_payments rows for the member.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import app.res.DrawableResourceIds;

import com.ixsarix.stub.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PaymentListTest extends OrderTestBase {

	@Test
	public void showsPaymentsAndMoreAddsTheNextPage() {
		logIn(1);
		PaymentList a = Robolectric.buildActivity(PaymentList.class).setup().get();
		waitFor(() -> count(a, DrawableResourceIds.list_view) == 24);
		touch(a, DrawableResourceIds.more_button);
		ListView list = (ListView) a.findViewById(DrawableResourceIds.list_view);
		int all = Store.where("merchant_payments", "user_id", 1).size();
		waitFor(() -> list.getCount() == all);
		// substring(0, 11) takes the date and the space after it from the last row, which must
		// start with the expected date.
		assertEquals("2024/03/01 ", row(a, DrawableResourceIds.list_view, all - 1).substring(0, 11));
	}

	@Test
	public void withoutALoggedInMemberLoginOpens() {
		PaymentList a = Robolectric.buildActivity(PaymentList.class).setup().get();
		assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
