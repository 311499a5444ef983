/*
 * Tests AskList for customer 501. Rows show a question's name, status and department, and a tap
 * opens its thread. Row buttons open the question as an article or toggle its enable flag, and the
 * article tab opens ArticleList. A saved filter key keeps its ampersand. The enable change is not
 * shown on screen, so the test polls Store for it with waitFor.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.media.MediaHelper;

import com.ixsarix.stub.Store;

import java.net.URLEncoder;

import org.junit.Test;

public class AskListTest extends PostTestBase {

	@Test
	public void listsTheCustomersQuestionsAndOpensAThread() {
		logIn(1);
		AskList screen = open(AskList.class, "another", "customers", 501);
		ListView list = rows(screen, R.id.ask_footer, 2);
		assertEquals("Tax return question", text(row(list, 0), R.id.name_text));
		assertEquals("In progress", text(row(list, 0), R.id.status_text));
		assertEquals("Accounting", text(row(list, 0), R.id.department_text));
		// Member 1 sees the add-article button on row 0, while member 2 below has it gone on row
		// 1, so its visibility depends on who is logged in.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.item_add_article_button).getVisibility());
		row(list, 0).performClick();
		Intent next = nextStarted(screen);
		assertEquals(AskPostList.class.getName(), next.getComponent().getClassName());
		// The thread gets the question, 511, and its customer, 501, as two separate extras.
		assertEquals(511, extraRow(next, "another"));
		assertEquals(501, extraRow(next, "customer"));
	}

	@Test
	public void rowButtonsEditAsArticleAndToggleEnable() {
		logIn(2);
		AskList screen = open(AskList.class, "another", "customers", 501);
		ListView list = rows(screen, R.id.ask_footer, 2);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.item_add_article_button).getVisibility());
		row(list, 1).findViewById(R.id.insert_button).performClick();
		Intent next = nextStarted(screen);
		assertEquals(InsertArticle.class.getName(), next.getComponent().getClassName());
		// The insert button passes the row itself to InsertArticle as "data", here entry 512.
		assertEquals(512, extraRow(next, "data"));
		row(list, 1).findViewById(R.id.enable_button).performClick();
		// The toggle shows up only in Store, where enable becomes Integer 0, so the comparison
		// uses Integer.valueOf(0).
		waitFor(() -> Integer.valueOf(0).equals(Store.find("customers", 512).get("enable")));
	}

	@Test
	public void articleTabOpensTheArticleList() {
		// No logIn here, so the article tab works without a member.
		AskList screen = open(AskList.class, "another", "customers", 501);
		screen.findViewById(R.id.article_tab).performClick();
		Intent next = nextStarted(screen);
		assertEquals(ArticleList.class.getName(), next.getComponent().getClassName());
		assertEquals(501, extraRow(next, "another"));
	}

	@Test
	public void savedFilterKeyWithAnAmpersandIsSentWhole() throws Exception {
		logIn(1);
		Store.find("customers", 512).put("name", "Tax & audit question");
		MediaHelper.saveObjectPreference(context, "customer_filter", "key", URLEncoder.encode("Tax & audit", "UTF-8"));
		AskList screen = open(AskList.class, "another", "customers", 501);
		// Only the renamed entry 512 is listed, so the decoded key with its ampersand was matched
		// as one term.
		ListView list = rows(screen, R.id.ask_footer, 1);
		assertEquals("Tax & audit question", text(row(list, 0), R.id.name_text));
	}
}
