/*
 * Opens an ad page by moving its address into the extra the parent screen reads.
 */
package com.dalsaza.project.activity;

import android.os.Bundle;

/**
 * 有道广告的落地页：YoudaoAction把网址放在extra "demo_url"里，在WebView里打开。
 */
public class YouDaoAdBrowserActivity extends BannerWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate, which reads "url". If "demo_url" is absent, "url"
		// becomes null and nothing loads.
		getIntent().putExtra("url", getIntent().getStringExtra("demo_url"));
		super.onCreate(savedInstanceState);
	}
}
