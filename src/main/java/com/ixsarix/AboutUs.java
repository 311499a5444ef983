/*
 * Shows a header title and loads a fixed about page into a WebView with JavaScript turned on.
 * onCreate hands off to initPage, which must set the layout before it looks up any views.
 */
package com.ixsarix;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.res.DrawableResourceIds;
import app.res.LayoutResourceIds;
import app.res.ViewResourceIds;

public class AboutUs extends CoinBaseActivity {

    /**
     * Renders about page.
     * Shows the title in the header TextView and loads the about page into a WebView.
     */
    private void initPage() {
        setContentView(ViewResourceIds.about_us);

        // show header text
        TextView headerTextView = (TextView) findViewById(DrawableResourceIds.header_title);
        headerTextView.setText(LayoutResourceIds.about_us_title);

        // setupClickListeners comes from CoinBaseActivity and relies on the layout set just above.
        this.setupClickListeners();

        WebView web = (WebView)this.findViewById(DrawableResourceIds.web_view);
        // Without a WebViewClient, following a link would hand the URL to another app instead of
        // loading it in this view.
        web.setWebViewClient(new WebViewClient());
        web.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);

        web.loadUrl("https://www.members.example/about_us.jsp");

        web.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        this.initPage();
    }
}
