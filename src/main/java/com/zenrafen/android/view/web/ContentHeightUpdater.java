/*
 * Applies layout params, whose height the bridge's setContentHeight has already converted to
 * pixels, to the WebView from uiHandler, because the bridge method itself runs off the UI thread.
 */
package com.zenrafen.android.view.web;

import android.view.ViewGroup;

class ContentHeightUpdater implements Runnable {
	final AppWebView.JavaScriptInterface jsInterface;
	final ViewGroup.LayoutParams params;

	ContentHeightUpdater(AppWebView.JavaScriptInterface jsInterface,
			ViewGroup.LayoutParams params) {
		this.jsInterface = jsInterface;
		this.params = params;
	}

	@Override
	public void run() {
		jsInterface.webView.setLayoutParams(params);
	}
}
