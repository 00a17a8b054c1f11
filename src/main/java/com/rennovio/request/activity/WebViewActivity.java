/*
 * Shows a web page in a WebView, either from HTML text or from a URL passed as intent extras under
 * the two key constants.
 */
package com.rennovio.request.activity;

import android.os.Bundle;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.rennovio.request.R;

public class WebViewActivity extends BaseActivity {

	@InjectView(R.id.webview) WebView webView;

	public static final String WEB_PAGE_CONTENT = "content";
	public static final String WEB_PAGE_URL = "jci_extras_web_page_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		ButterKnife.inject(this);
		String content = getIntent().getStringExtra(WEB_PAGE_CONTENT);
		String url = getIntent().getStringExtra(WEB_PAGE_URL);
		// Non-empty HTML content wins over the URL; when neither extra is set or both are empty,
		// the view loads nothing.
		if (content != null && !content.isEmpty()) {
			webView.loadData(content, "text/html; charset=UTF-8", null);
		} else if (url != null && !url.isEmpty()) {
			webView.loadUrl(url);
		}
	}

}
