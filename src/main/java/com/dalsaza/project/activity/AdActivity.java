package com.dalsaza.project.activity;

/**
 * 广告落地页：与BannerWebViewActivity相同，在WebView里打开extra "url"给出的广告网址。
 */
public class AdActivity extends BannerWebViewActivity {
}
