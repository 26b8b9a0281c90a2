/*
 * Runs on the UI thread, posted by the bridge's openImage, and opens the app's picture browser for
 * the images a page reported. It drops empty URLs and finds the clicked image among those left.
 * When the activity's current view is an ArticleDetailsView, it also passes along that view's
 * article.
 */
package com.zenrafen.android.view.web;

import android.app.Activity;

import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.article.ArticleDetailsView;

import java.util.ArrayList;

import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewController;

class ImageGalleryOpener implements Runnable {
	final AppWebView.JavaScriptInterface jsInterface;
	final String clickedImage;
	final String[] imageUrls;

	ImageGalleryOpener(AppWebView.JavaScriptInterface jsInterface,
			String image, String[] all) {
		this.jsInterface = jsInterface;
		this.clickedImage = image;
		this.imageUrls = all;

	}

	@Override
	public void run() {
		// Taps that ClickUtil.isFastClick reports as too quick are dropped, along with null input.
		if (!ClickUtil.isFastClick()
				&& clickedImage != null // 图片地址不能为空
				&& imageUrls != null) { // 图片列表不能为空
			ArrayList<String> images = new ArrayList<String>();
			for (String url : imageUrls) {
				if (!StringUtil.isEmpty(url)) {// 排除空img标签
					images.add(url);
				}
			}
			// An image missing from the filtered list starts the gallery at the first picture. For
			// example, sources a, empty, b with a click on b give the list a, b and index 1.
			int index = images.indexOf(clickedImage);
			if (index == -1) {
				index = 0;
			}
			BaseView baseView;
			ArticleBean bean = null;
			// Any failure while looking up the article leaves bean null, and the gallery still
			// opens.
			try {
				if ((jsInterface.webView.getContext() instanceof ViewController) ) {
					baseView = ((ViewController)jsInterface.webView.getContext()).getCurrentView();
					if (baseView instanceof ArticleDetailsView) {
						bean = ((ArticleDetailsView)baseView).article;
					}
				}
			} catch (Exception e) {

			}

			// The WebView's context is cast to Activity without a check.
			ViewGT.showBrowsePicturesDialog((Activity) jsInterface.webView
					.getContext(), images, index,
					3, bean);
		}

	}
}
