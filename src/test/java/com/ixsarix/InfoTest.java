/*
 * Checks the info screens. AboutUs and ContactUs each set their title and load a fixed page into a
 * WebView. NewsList fills its list from the server with the newest item first.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** AboutUs, ContactUs and NewsList. */
public class InfoTest extends AppTest {

	@Test
	public void aboutUsShowsItsPage() {
		AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
		assertEquals(context.getString(R.string.about_us_title), text(about, R.id.header_title));
		// The shadow WebView records the URL it was asked to load without fetching anything, so
		// this checks only the address given.
		assertEquals("https://www.members.example/about_us.jsp", shadowOf((WebView) about.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void contactUsShowsItsPage() {
		ContactUs contact = Robolectric.buildActivity(ContactUs.class).setup().get();
		assertEquals(context.getString(R.string.contact_us_title), text(contact, R.id.title_text));
		assertEquals("https://www.racing-app.example/contact_us.jsp", shadowOf((WebView) contact.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void newsListShowsTheNewsNewestFirst() {
		NewsList news = Robolectric.buildActivity(NewsList.class).setup().get();
		ListView list = (ListView) news.findViewById(R.id.listViewId);
		// Waits for both news items before checking that the first row is the newest.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.titleView);
		assertEquals("New app version", row.getText().toString());
		// The header and the rows share the titleView id. Looked up on the activity, the id
		// resolves to the header title.
		assertEquals(context.getString(R.string.newsTitle), text(news, R.id.titleView));
	}
}
