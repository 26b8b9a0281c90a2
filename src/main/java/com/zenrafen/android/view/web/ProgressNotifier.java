/*
 * Passes progress to the chrome client's WebViewProgressListener.onJsProgress. jsInterface and a
 * listener must be set before it runs.
 */
package com.zenrafen.android.view.web;

class ProgressNotifier implements Runnable {
	int progress;
	AppWebView.JavaScriptInterface jsInterface;

	@Override
	public void run() {
		jsInterface.webView.webChromeClient
				.getWebViewProgressListener().onJsProgress(
						progress);
	}
}
