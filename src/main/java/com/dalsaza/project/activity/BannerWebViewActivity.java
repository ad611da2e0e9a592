/*
 * Shows one web page in an in-app WebView. onCreate sets the optional title, turns JavaScript on
 * and loads the "url" extra. onBackPressed steps back through the WebView's page history before it
 * closes the screen.
 */
package com.dalsaza.project.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalsaza.project.R;

/**
 * 在应用内的WebView里打开横幅等给出的网页。extras: "url"（必需）、"title"（可选）。
 */
public class BannerWebViewActivity extends BaseActivity {

	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banner_webview);
		TextView web_title = (TextView) findViewById(R.id.web_title);
		web_view = (WebView) findViewById(R.id.web_view);
		findViewById(R.id.web_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String title = getIntent().getStringExtra("title");
		// With a null or empty title, the text set in the layout stays as it is.
		if (!TextUtils.isEmpty(title)) {
			web_title.setText(title);
		}
		web_view.getSettings().setJavaScriptEnabled(true);
		// Links inside the page open in this WebView, not in a browser.
		web_view.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// With no "url" extra, nothing is loaded and the screen stays blank.
		if (!TextUtils.isEmpty(url)) {
			web_view.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first. For example, after two link taps, two presses go back
		// to the first page and a third press closes the screen.
		if (web_view != null && web_view.canGoBack()) {
			web_view.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
