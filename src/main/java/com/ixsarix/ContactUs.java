/*
 * Opens a contact page: it sets the layout and title, wires the shared click listeners, then loads
 * a fixed page URL into a WebView with JavaScript enabled.
 */
package com.ixsarix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.res.DrawableResourceIds;
import app.res.LayoutResourceIds;
import app.res.ViewResourceIds;

/**
 * Suppresses the lint warnings raised by turning on JavaScript in the WebView.
 */
@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale" })
public class ContactUs extends CoinBaseActivity {
	private void loadContactPage() {
		setContentView(ViewResourceIds.contact_us);

		TextView txt = (TextView) findViewById(DrawableResourceIds.title_text);
		txt.setText(LayoutResourceIds.contact_us_title);

		setupClickListeners();

		WebView webView = (WebView) findViewById(DrawableResourceIds.web_view);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
		// browser, and the chrome client handles JavaScript dialogs and progress.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		
		String link = "https://www.racing-app.example/contact_us.jsp";

		webView.loadUrl(link);
		webView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadContactPage();
	}
}
