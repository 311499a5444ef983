/*
 * Tests ArticleList for customer 501. The owner sees the article list, can add an article and can
 * open its posts; another member gets no add button. The shared tab lists shared articles with
 * their status, and a saved filter key keeps its ampersand. A screen started by a tab is built
 * again from the intent it produced.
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
import org.robolectric.Robolectric;

public class ArticleListTest extends PostTestBase {

	@Test
	public void ownerListsArticlesAddsOneAndOpensPosts() {
		logIn(1);
		ArticleList screen = open(ArticleList.class, "another", "customers", 501);
		ListView list = rows(screen, R.id.article_footer, 3);
		// Of three rows, row 2 is the company article, which opens AskPostList for entry 513
		// below.
		assertEquals("Company article", text(row(list, 2), R.id.name_text));
		screen.findViewById(R.id.add_article_button).performClick();
		Intent add = nextStarted(screen);
		assertEquals(InsertArticle.class.getName(), add.getComponent().getClassName());
		// The add button asks InsertArticle for type 0; the shared tab below passes type 1.
		assertEquals(0, add.getIntExtra("type", -1));
		row(list, 2).performClick();
		Intent posts = nextStarted(screen);
		assertEquals(AskPostList.class.getName(), posts.getComponent().getClassName());
		assertEquals(513, extraRow(posts, "another"));
	}

	@Test
	public void othersGetNoAddButton() {
		logIn(2);
		ArticleList screen = open(ArticleList.class, "another", "customers", 501);
		// Member 2 does not own customer 501, so the add button is gone.
		assertEquals(View.GONE, screen.findViewById(R.id.add_article_button).getVisibility());
	}

	@Test
	public void sharedTabListsTheSharedArticlesWithStatus() {
		logIn(1);
		ArticleList screen = open(ArticleList.class, "another", "customers", 501);
		screen.findViewById(R.id.shared_article_tab).performClick();
		Intent shared = nextStarted(screen);
		assertEquals(1, shared.getIntExtra("type", -1));
		// The shared tab starts a new ArticleList instead of filtering in place, so the test
		// builds that screen from the intent.
		ArticleList sharedScreen = started(Robolectric.buildActivity(ArticleList.class, shared).setup());
		ListView list = rows(sharedScreen, R.id.article_footer, 1);
		assertEquals("Shared article", text(row(list, 0), R.id.name_text));
		assertEquals("Closed", text(row(list, 0), R.id.status_text));
	}

	@Test
	public void savedFilterKeyWithAnAmpersandIsSentWhole() throws Exception {
		logIn(1);
		Store.find("customers", 512).put("name", "Tax & audit question");
		// The key is saved URL-encoded; the single match shows the whole key, ampersand and the
		// words after it included, reached the search.
		MediaHelper.saveObjectPreference(context, "customer_filter", "key", URLEncoder.encode("Tax & audit", "UTF-8"));
		ArticleList screen = open(ArticleList.class, "another", "customers", 501);
		ListView list = rows(screen, R.id.article_footer, 1);
		assertEquals("Tax & audit question", text(row(list, 0), R.id.name_text));
	}
}
