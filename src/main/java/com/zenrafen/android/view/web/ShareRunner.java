/*
 * Opens the app's multi-target share dialog for a title, description and URL that a site page
 * asked to share, posted to the UI thread by the bridge's shareUrl. Any failure while building or
 * showing the dialog is printed and swallowed.
 */
package com.zenrafen.android.view.web;

import com.zenrafen.android.dialog.MultiShareDialog;
import com.zenrafen.android.dialog.ShareDialog;

class ShareRunner implements Runnable {
	final AppWebView.JavaScriptInterface jsInterface;
	final String title;
	final String description;
	final String url;

	ShareRunner(AppWebView.JavaScriptInterface jsi, String title,
			String description, String url) {
		this.jsInterface = jsi;
		this.title = title;
		this.description = description;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			// Only the url was checked by the bridge. title and description reach ShareObj
			// unchanged and may be null or empty.
			ShareDialog.ShareObj shareObj = new ShareDialog.ShareObj(6, this.title,
					description, this.url, 2130837533);
			MultiShareDialog dialog = new MultiShareDialog(
					jsInterface.webView.getContext(), shareObj, null);
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
			
		}

	}
}
