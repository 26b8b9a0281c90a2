/*
 * Shows one web page under a title bar whose back button closes the view. init sets up the layout,
 * the title and the back button, and loadData hands the address to AppWebView. Resume, pause and
 * destroy are passed on to the web view so that it follows this view's lifecycle.
 */
package com.zenrafen.android.view.web;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrafen.android.R;

import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;

/**
 * 通用网页：标题取 viewParam.title，网址取 viewParam.data
 */
public class GeneralWebView extends BaseView implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleText;
	private AppWebView webView;

	public GeneralWebView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "GeneralWebView";
	}

	@Override
	public void init() {
		setContentView(R.layout.generic_webview);
		backButton = (ImageView) findViewById(R.id.titlebar_back);
		titleText = (TextView) findViewById(R.id.titlebar_title);
		webView = (AppWebView) findViewById(R.id.webview);
		backButton.setOnClickListener(this);
		titleText.setText(viewParam.title);
		// full-screen video goes into this view's webchrome_container
		webView.setParentView(this);
	}

	@Override
	public void loadData() {
		// viewParam.data must be a String here, or the cast throws.
		webView.loadContent((String) viewParam.data);
		super.loadData();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.titlebar_back) {
			close();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Loading is stopped before destroy, so the web view is not still loading when it is torn
		// down.
		webView.stopLoading();
		webView.destroy();
	}
}
