/*
 * Loads the "url" extra into a WebView with JavaScript enabled, showing the "title" extra in the
 * toolbar. The WebViewClient keeps link navigation inside the view and shows the progress bar from
 * page start to page finish. Back and up walk the page history before leaving the screen.
 */
package com.veldarix.mobile.uiactivity.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

/**
 * Shows a web page inside the app (help, public team rules): the "url" extra, with the "title"
 * extra in the toolbar. Links stay in the page; back goes back in the page's history first.
 */
public class StreamsHelpActivity extends BaseActivity {
	private static final String TAG = StreamsHelpActivity.class.getCanonicalName();

	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_streams_help);
			activityContext = this;
			Toolbar toolbar = findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				String strTitle = getIntent().getStringExtra("title");
				// A missing title leaves the toolbar blank.
				getSupportActionBar().setTitle(strTitle != null ? strTitle : "");
			}
			final ProgressBar pbLoading = findViewById(R.id.pb_help_loading);
			webView = findViewById(R.id.wv_help);
			webView.getSettings().setJavaScriptEnabled(true);
			// Setting a WebViewClient keeps clicked links in this WebView instead of handing them
			// to a browser.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					pbLoading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					pbLoading.setVisibility(View.GONE);
				}
			});
			String strUrl = getIntent().getStringExtra("url");
			// A blank or missing url loads nothing, so the bar is hidden here; otherwise it would
			// stay visible, as onPageFinished would never run.
			if (strUrl != null && !strUrl.trim().isEmpty()) {
				webView.loadUrl(strUrl.trim());
			} else {
				pbLoading.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up goes through onBackPressed, so it also steps back in the page history first.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// webView stays null if onCreate failed before assigning it; back then simply closes.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return;
		}
		super.onBackPressed();
	}
}
