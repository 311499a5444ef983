/*
 * Tests CustomerList2 for customer 1: its name label, the entries loaded into its list, the order
 * button and a row tap, and a saved filter key containing an ampersand. first unpacks the
 * ResourceHolder extras the screen passes on, each holding a list of row maps, and returns the
 * first map's id.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.media.MediaHelper;
import app.res.ResourceHolder;

import com.ixsarix.stub.Store;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomerList2Test extends CustomerTest {

	static Object first(Intent i, String extra) {
		// A missing extra or one of another shape ends in a NullPointerException or
		// ClassCastException, which fails the test.
		return ((HashMap) ((List) ((ResourceHolder) i.getSerializableExtra(extra)).value).get(0)).get("id");
	}

	@Test
	public void listsTheCustomersEntriesAndOpensOrderAndPosts() {
		Intent i = new Intent(context, CustomerList2.class).putExtra("another", holder("customers", 1));
		CustomerList2 a = Robolectric.buildActivity(CustomerList2.class, i).setup().get();
		assertEquals("Kowloon Taxi Club", text(a, R.id.label_customer_name));
		ListView lv = a.findViewById(R.id.activity_list_customer2_empty);
		// The entries are not ready when setup returns, so the test polls until the adapter exists
		// and holds three rows.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Airport ride", ((TextView) row.findViewById(R.id.label_item_name)).getText().toString());
		assertEquals("Open", ((TextView) row.findViewById(R.id.label_status)).getText().toString());
		row.findViewById(R.id.button_order).performClick();
		Intent order = nextStarted(a);
		// The order button passes the entry, 11, as "merchant" and the customer, 1, as "customer".
		assertEquals(UpdateCustomerOrder2.class.getName(), order.getComponent().getClassName());
		assertEquals(11, first(order, "merchant"));
		assertEquals(1, first(order, "customer"));
		row.performClick();
		Intent posts = nextStarted(a);
		assertEquals(AskPostList.class.getName(), posts.getComponent().getClassName());
		// A tap on the row itself, not its button, opens the entry's posts.
		assertEquals(11, first(posts, "another"));
	}

	@Test
	public void filterKeyWithAnAmpersandFindsItsEntry() throws Exception {
		// The new entry is a copy of order 11 without its id and with a name that holds an
		// ampersand.
		Map<String, Object> row = new HashMap<>(order(11));
		row.remove("id");
		row.put("name", "Airport & Harbour");
		Store.insert("customers", row);
		MediaHelper.saveObjectPreference(context, "customer_filter", "key", URLEncoder.encode("Airport & Harbour", "UTF-8"));
		Intent i = new Intent(context, CustomerList2.class).putExtra("another", holder("customers", 1));
		ListView lv = Robolectric.buildActivity(CustomerList2.class, i).setup().get().findViewById(R.id.activity_list_customer2_empty);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		// Exactly one entry matches and it is the new one, so the encoded key was matched whole
		// instead of being cut at the ampersand.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Airport & Harbour", ((HashMap) lv.getAdapter().getItem(0)).get("name"));
	}
}
