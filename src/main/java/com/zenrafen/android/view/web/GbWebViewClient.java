/*
 * Page-lifecycle client for AppWebView. It shows the parent's webview_progress bar when a page
 * starts, hides it on finish or error, and relays each event to the view's OnOpenUrlListener. On
 * start it records the page URL and resets the height. On finish it hooks image clicks, measures
 * the height now and again 500 ms later through uiHandler, and binds a video full-screen button.
 * Link navigation is intercepted in shouldOverrideUrlLoading, and every SSL error cancels the
 * load.
 */
package com.zenrafen.android.view.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.LinkScheme;

import org.lorralix.log.DLOG;
import org.lorralix.util.StringUtil;

/**
 * web view client <br>
 * 可以完成来自网页的某些请求回调
 * <p>
 * 
 * @see WebView
 * 
 */
public class GbWebViewClient extends WebViewClient {

	protected AppWebView webView;

	public GbWebViewClient(AppWebView webView) {
		this.webView = webView;
	}

	/**
	 * Found lazily in the WebView's parent by whichever callback runs first with a parent, then
	 * shared by all three callbacks.
	 */
	ProgressBar progressBar;

	/**
	 * onUrlLoading fires before onPageFinished, in the same order onPageStarted uses. adjustHeight
	 * runs immediately and again through MSG_ADJUST_HEIGHT 500 ms later. bindFullScreenButton
	 * matches against the finished URL.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (progressBar == null && view.getParent() != null) {
			progressBar = (ProgressBar) ((View) view.getParent())
					.findViewById(R.id.webview_progress);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (view instanceof AppWebView) {
			final AppWebView appView = (AppWebView) view;
			appView.hookImageClicks();

			if (null != appView.getOpenUrlListener()) {

				appView.getOpenUrlListener().onUrlLoading();

				appView.getOpenUrlListener().onPageFinished();
			}

			appView.adjustHeight();
			appView.uiHandler.sendEmptyMessageDelayed(
					AppWebView.UiMessageHandler.MSG_ADJUST_HEIGHT,
					500);
			appView.bindFullScreenButton(url);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (progressBar == null && view.getParent() != null) {
			progressBar = (ProgressBar) ((View) view.getParent())
					.findViewById(R.id.webview_progress);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		if (view instanceof AppWebView) {
			AppWebView appView = (AppWebView) view;
			// pageUrl is set directly here, so redirects and loads that bypass loadUrl also update
			// what isSitePage checks.
			appView.pageUrl = url;
			// 重置高度
			appView.adjustHeight();

			DLOG.log("webview", "url:" + url);
			if (null != appView.getOpenUrlListener()) {
				appView.getOpenUrlListener().onUrlLoading();
				appView.getOpenUrlListener().onPageStarted();
			}

		}
	}

	/**
	 * The listener hears onReceivedError before the progress bar is hidden.
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		if (view instanceof AppWebView) {
			AppWebView appView = (AppWebView) view;

			if (null != appView.getOpenUrlListener()) {
				appView.getOpenUrlListener().onReceivedError();
			}

		}

		super.onReceivedError(view, errorCode, description, failingUrl);
		if (progressBar == null && view.getParent() != null) {
			progressBar = (ProgressBar) ((View) view.getParent())
					.findViewById(R.id.webview_progress);
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	/**
	 * proceed is never called, so every SSL error ends the load whatever its type.
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// 证书无效时不继续加载
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
		boolean result = true;
		DLOG.log("webView", "client:"+view.hashCode()    + " loading:" + loadUrl);
		if (!StringUtil.isEmpty(loadUrl) && loadUrl.startsWith("tenvideo2://")) {//腾讯视频的scheme
			result = false;
		}else if (!StringUtil.isEmpty(loadUrl) && loadUrl.toLowerCase().endsWith(".apk")) {//apk链接交给系统打开
			Intent i = new Intent();
			try {
				i.setAction(Intent.ACTION_VIEW); 
				i.setData(Uri.parse(loadUrl));
				view.getContext().startActivity(i);
			} catch (Exception e) {
			}
		}  else if (webView !=null && webView.schemeOpenEnabled) {
			try {
				LinkScheme.open(webView.getContext(), loadUrl, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			view.loadUrl(loadUrl);
		}

		return result;
	}

}
