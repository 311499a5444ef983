/*
 * Exercises the article editor for customer 501 in the Store's customers table. The tests cover
 * saving a new article with a photo, name, body and numbers, editing existing article 513, and the
 * alert for each invalid field. Saving happens in the background, so tests wait for the Store row
 * and then for the screen to finish.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.ixsarix.stub.Store;

import java.util.Map;

import org.junit.Test;

public class InsertArticleTest extends PostTestBase {

	/**
	 * Long enough to pass the body length check, unlike "Too short".
	 */
	static final String BODY = "A body text that is long enough to be saved.";

	@Test
	public void writesANewArticleForTheCustomer() throws Exception {
		logIn(1);
		// The "another" extra carries customer 501, which becomes customer_id on the new row.
		InsertArticle screen = open(InsertArticle.class, "another", "customers", 501);
		pickPhoto(screen, R.id.G3);
		assertNotNull(((ImageView) screen.findViewById(R.id.G3)).getDrawable());
		type(screen, R.id.L5, "Spring news");
		type(screen, R.id.w0, BODY);
		type(screen, R.id.M2, "1/2/3");
		type(screen, R.id.O2, "x");
		// L3 is the save control and reacts to a touch.
		touch(screen, R.id.L3);
		waitFor(() -> !Store.where("customers", "name", "Spring news").isEmpty());
		Map<String, Object> row = Store.where("customers", "name", "Spring news").get(0);
		assertEquals(501, row.get("customer_id"));
		assertEquals(1, row.get("merchant_id"));
		assertEquals(BODY, row.get("description"));
		// The stored remark combines the M2 numbers and the O2 text in exactly this format.
		assertEquals("1/2/3 【x】 &  ", row.get("remark"));
		waitFor(screen::isFinishing);
	}

	@Test
	public void editsAnExistingArticle() {
		logIn(1);
		// The "data" extra makes the editor load article 513 and update it rather than create a
		// new row.
		InsertArticle screen = open(InsertArticle.class, "data", "customers", 513, "another", "customers", 501);
		waitFor(() -> text(screen, R.id.L5).equals("Company article"));
		assertEquals("a", text(screen, R.id.O2));
		assertEquals("4/5/6", text(screen, R.id.N2));
		type(screen, R.id.L5, "Company article 2");
		touch(screen, R.id.L3);
		waitFor(() -> "Company article 2".equals(Store.find("customers", 513).get("name")));
		// Editing changes the row in place, so customer 501 still has three rows.
		assertEquals(3, Store.where("customers", "customer_id", 501).size());
	}

	@Test
	public void checksNameDescriptionAndNumbers() {
		logIn(1);
		InsertArticle screen = open(InsertArticle.class, "another", "customers", 501);
		// Each case gives a name, body, numbers and the string resource of the expected alert. The
		// cases are an empty name, a short name, a 31-character name, a short body, and the
		// numbers "1/2".
		String[][] cases = {{"", BODY, "", "O"}, {"Short", BODY, "", "Q"}, {"x".repeat(31), BODY, "", "P"},
				{"Spring news", "Too short", "", "o"}, {"Spring news", BODY, "1/2", "y"}};
		for (String[] c : cases) {
			type(screen, R.id.L5, c[0]);
			type(screen, R.id.w0, c[1]);
			type(screen, R.id.M2, c[2]);
			touch(screen, R.id.L3);
			assertEquals(screen.getString(screen.getResources().getIdentifier(c[3], "string", "com.ixsarix")), alertMessage());
		}
		// None of the rejected saves wrote a row.
		assertTrue(Store.where("customers", "name", "Spring news").isEmpty());
	}
}
