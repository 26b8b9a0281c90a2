/*
 * Tells the progress listener that the page called ready(). It runs on uiHandler and reads the
 * listener when it runs, not when it is posted.
 */
package com.zenrafen.android.view.web;

class ReadyNotifier implements Runnable {
	final AppWebView.JavaScriptInterface jsInterface;

	ReadyNotifier(AppWebView.JavaScriptInterface jsi) {
		this.jsInterface = jsi;
	}

	@Override
	public void run() {
		jsInterface.webView.webChromeClient.getWebViewProgressListener()
				.onReady();
	}
}
