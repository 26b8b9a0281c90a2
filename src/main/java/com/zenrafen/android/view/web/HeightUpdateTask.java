/*
 * Applies layout params whose height adjustHeight has reset to WRAP_CONTENT, run through a Handler
 * on the main looper so the change happens on the UI thread.
 */
package com.zenrafen.android.view.web;

import android.view.ViewGroup;

class HeightUpdateTask implements Runnable {
	final AppWebView webView;
	final ViewGroup.LayoutParams params;

	HeightUpdateTask(AppWebView webView, ViewGroup.LayoutParams params) {
		this.webView = webView;
		this.params = params;
	}

	@Override
	public void run() {
		webView.setLayoutParams(params);
	}
}
