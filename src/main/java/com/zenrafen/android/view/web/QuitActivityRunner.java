/*
 * Closes the screen hosting the WebView, posted by the bridge's quit() from a site page. When the
 * parent set through setParentView is a BaseView, its controller's back() runs. Any exception is
 * swallowed.
 */
package com.zenrafen.android.view.web;

import org.lorralix.view.manager.BaseView;

class QuitActivityRunner implements Runnable {
	final AppWebView.JavaScriptInterface jsInterface;

	QuitActivityRunner(AppWebView.JavaScriptInterface jsi) {
		this.jsInterface = jsi;
	}

	@Override
	public void run() {
		try {
			if (jsInterface.webView.parentView != null &&
					jsInterface.webView.parentView instanceof BaseView) {
				((BaseView) jsInterface.webView.parentView).getController().back();
			}
			
		} catch (Exception e) {
		}
	}
}
