/*
 * Passes a URL the page asked to open to LinkScheme.open with the WebView's context, on the UI
 * thread. The bridge's openUrl has already checked the http prefix and that the current page is a
 * site page.
 */
package com.zenrafen.android.view.web;

import com.zenrafen.android.logic.LinkScheme;

class OpenUrlRunner implements Runnable {
	final AppWebView.JavaScriptInterface jsInterface;
	final String url;

	OpenUrlRunner(AppWebView.JavaScriptInterface jsInterface, String url) {
		this.jsInterface = jsInterface;
		this.url = url;
	}

	@Override
	public void run() {
		LinkScheme.open(
				jsInterface.webView.getContext(),
				url, true);
	}
}
