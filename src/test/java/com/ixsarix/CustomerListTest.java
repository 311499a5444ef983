/*
 * Exercises the customer list screen: rows built from the Store's customers table, thumbnails
 * loaded into the activity's imageCache, row clicks that start other screens, and the filter
 * screen that narrows the list. Each test builds a fresh CustomerList and calls list(), which
 * waits until the adapter holds rows before anything reads them. The filter tests depend on order.
 * CustomerFilter first writes the key and region to the "customer_filter" preferences, and only a
 * CustomerList built after that shows the narrowed rows.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.media.MediaHelper;
import app.res.ResourceHolder;

import com.ixsarix.stub.Store;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomerListTest extends CustomerTest {

	/**
	 * Returns the view only once its adapter exists and has at least one row, so callers can use
	 * getCount and getView without racing the load. On an empty table the condition never holds.
	 */
	static ListView list(CustomerList a) {
		ListView lv = a.findViewById(R.id.activity_list_customer_empty);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return lv;
	}

	@Test
	public void listsCustomersWithThumbnailsAndRowOpensEntries() {
		CustomerList a = Robolectric.buildActivity(CustomerList.class).setup().get();
		ListView lv = list(a);
		// The list shows exactly as many rows as the Store has customers with customer_id 0.
		assertEquals(Store.where("customers", "customer_id", 0).size(), lv.getAdapter().getCount());
		android.view.View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Kowloon Taxi Club", ((android.widget.TextView) row.findViewById(R.id.label_name)).getText().toString());
		assertEquals("Call taxi", ((android.widget.TextView) row.findViewById(R.id.label_service_type)).getText().toString());
		// Waits for the thumbnail of customer 1 to reach imageCache, where it is keyed by the id
		// as a string.
		waitFor(() -> a.imageCache.get("1") != null);
		// Clicking the first row starts CustomerList2. Its "another" extra is a ResourceHolder
		// whose value is a list, and the first map in that list is the clicked customer, id 1.
		row.performClick();
		Intent next = nextStarted(a);
		assertEquals(CustomerList2.class.getName(), next.getComponent().getClassName());
		HashMap customer = (HashMap) ((List) ((ResourceHolder) next.getSerializableExtra("another")).value).get(0);
		assertEquals(1, customer.get("id"));
		// The third row opens ArticleList instead, so the screen started depends on the row
		// tapped.
		lv.getAdapter().getView(2, null, lv).performClick();
		assertEquals(ArticleList.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void filterSavesKeyAndRegionAndTheListUsesTheKey() {
		CustomerList l = Robolectric.buildActivity(CustomerList.class).setup().get();
		// The filter button starts CustomerFilter, and that intent is used to build the screen so
		// it gets the same extras.
		click(l, R.id.customer_filter_button);
		CustomerFilter f = Robolectric.buildActivity(CustomerFilter.class, nextStarted(l)).setup().get();
		type(f, R.id.et_known, "Harbour");
		type(f, R.id.to_region, "Kowloon");
		// Pressing known saves the typed key and region and starts CustomerList.
		click(f, R.id.known);
		assertEquals(CustomerList.class.getName(), nextStarted(f).getComponent().getClassName());
		assertEquals("Kowloon", MediaHelper.loadObjectPreference(f, "customer_filter", "to_region", String.class));
		// A new list reads the saved filter, and with the key "Harbour" only "Harbour Payments"
		// remains, so the count is 1.
		ListView lv = list(Robolectric.buildActivity(CustomerList.class).setup().get());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Harbour Payments", ((HashMap) lv.getAdapter().getItem(0)).get("name"));
		// remove_0 clears the saved key, so the preference reads back as null.
		click(f, R.id.remove_0);
		assertEquals(null, MediaHelper.loadObjectPreference(f, "customer_filter", "key", String.class));
	}

	@Test
	public void thumbnailShowsAgainWhenItsCustomerComesBackToARecycledRow() {
		CustomerList a = Robolectric.buildActivity(CustomerList.class).setup().get();
		ListView lv = list(a);
		// Clearing the cache makes getView load the thumbnail again instead of reusing a cached
		// bitmap.
		a.imageCache.clear();
		View row = lv.getAdapter().getView(0, null, lv);
		View image = row.findViewById(R.id.image_customer);
		waitFor(() -> image.getVisibility() == View.VISIBLE);
		// Binds the same row view to position 1, recycling it for another customer.
		lv.getAdapter().getView(1, row, lv);
		a.imageCache.clear(); // as a reload does
		// Binds position 0 back into the recycled view after a second clear. The image must become
		// visible again once its customer returns to the row.
		lv.getAdapter().getView(0, row, lv);
		waitFor(() -> image.getVisibility() == View.VISIBLE);
	}

	@Test
	public void filterKeyWithAnAmpersandFindsItsCustomer() {
		// Copies customer 2 without its id so that Store.insert adds a new row, then gives the
		// copy a name containing an ampersand.
		Map<String, Object> row = new HashMap<>(Store.find("customers", 2));
		row.remove("id");
		row.put("name", "Harbour & Island");
		Store.insert("customers", row);
		CustomerFilter f = Robolectric.buildActivity(CustomerFilter.class).setup().get();
		// The key contains "&", and it must reach the query intact for the list to find exactly
		// this one customer.
		type(f, R.id.et_known, "Harbour & Island");
		click(f, R.id.known);
		ListView lv = list(Robolectric.buildActivity(CustomerList.class).setup().get());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Harbour & Island", ((HashMap) lv.getAdapter().getItem(0)).get("name"));
	}
}
