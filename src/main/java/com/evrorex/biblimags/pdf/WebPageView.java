/*
 * Wraps one WebView that fills this frame, with JavaScript on so ad bundles and scripts can run;
 * pages, blank resets and scripts all go through loadUrl on that single view.
 */
package com.evrorex.biblimags.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.evrorex.biblimags.models.Interactive;

/**
 * Reader position showing a web ad page: an html bundle from the ads folder, a url, or a script.
 */
public class WebPageView extends FrameLayout {

	private final WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	public WebPageView(Context context, ViewGroup parent) {
		super(context);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links and redirects loading inside this view instead of
		// handing them to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Stops whatever the view is still loading. */
	public void resetWebPage() {
		webView.stopLoading();
	}

	/** Empties the view and its history. */
	public void clearWebPage() {
		webView.loadUrl("about:blank");
		webView.clearHistory();
	}

	/** Loads url; "0" stands for no page and shows a blank one. */
	public void setPage(String url, Interactive interactive) {
		if (url.equals("0")) {
			webView.loadUrl("about:blank");
		} else {
			webView.loadUrl(url);
		}
	}

	public void runScript(String script) {
		// The javascript: scheme runs the script in whatever page is currently loaded, so a page
		// must be set first.
		webView.loadUrl("javascript:" + script);
	}
}
