/*
 * Chrome client for AppWebView that drives the progress bar, forwards titles and icons to the
 * view's OnReceiveInfoListener, and shows HTML5 full-screen video. Progress goes to a ProgressBar
 * with id webview_progress in the WebView's parent and to an optional WebViewProgressListener,
 * which the bridge's ready() also notifies. Full screen needs setParentView first:
 * onShowCustomView finds webview_container and webchrome_container in that parent, keeps weak
 * references to them and to the video view, and hides the WebView and system UI. onHideCustomView
 * reverses those steps.
 */
package com.zenrafen.android.view.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zenrafen.android.R;

import java.lang.ref.WeakReference;

import org.lorralix.log.DLOG;
import org.lorralix.view.manager.BaseActivity;

/**
 * web chrome client
 * 
 */
public class GbWebChromeClient extends WebChromeClient {
	protected ValueCallback<Uri> mUploadMessage = null;
	protected AppWebView webview;
	protected ViewGroup parent;

	WebViewProgressListener mWebViewProgressListener;

	/** progressBar */
	ProgressBar mProgressBar;

	public GbWebChromeClient(AppWebView webview) {
		this.webview = webview;
	}

	public WebViewProgressListener getWebViewProgressListener() {
		return mWebViewProgressListener;
	}

	/**
	 * onReady is invoked by ReadyNotifier and onJsProgress by ProgressNotifier, both run on the
	 * view's uiHandler. onProgressChanged is called directly from the chrome callback.
	 */
	public interface WebViewProgressListener {
		public void onReady();

		public void onProgressChanged(int progress);

		public void onJsProgress(int requestCode);
	}

	/**
	 * Must be called before full-screen video can show, because onShowCustomView does nothing
	 * while parent is null.
	 */
	protected void setParentView(ViewGroup parent) {
		this.parent = parent;
	}

	public void setWebViewProgressListener(WebViewProgressListener requestCode) {
		this.mWebViewProgressListener = requestCode;
	}

	/**
	 * The WebView is always made visible again. The rest runs only while a custom view is still
	 * held: the view is removed from its container, the outer layout is hidden, and the platform
	 * is told through the stored callback. For a BaseActivity, system UI is then restored and
	 * FLAG_FULLSCREEN cleared. Exceptions are printed and swallowed.
	 */
	@Override
	public void onHideCustomView() {
		super.onHideCustomView();
		DLOG.log("WEBVIDEO", "hide");
		try {
			webview.setVisibility(View.VISIBLE);
			if (xCustomview != null && xCustomview.get() != null) {
				xCustomview.get().setVisibility(View.GONE);
				xContainer.get().removeView(xCustomview.get());
				xCustomview = null;
				xLayout.get().setVisibility(View.GONE);

				xCustomViewCallback.onCustomViewHidden();

				// 退出全屏时恢复状态栏
				if (parent.getContext() instanceof BaseActivity) {
					((BaseActivity) parent.getContext()).setSystemUiVisible(true);
					((BaseActivity) (parent.getContext())).getWindow()
							.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Weak references keep the client from holding the activity's views alive. A non-null
	 * xCustomview with a live referent marks full screen as active.
	 */
	WeakReference<ViewGroup> xLayout;
	WeakReference<FrameLayout> xContainer;
	WeakReference<View> xCustomview;

	/**
	 * Kept so that onHideCustomView can tell the platform that full screen has ended.
	 */
	CustomViewCallback xCustomViewCallback;

	/**
	 * The progress bar is looked up in the WebView's parent on the first call that has a parent,
	 * then cached; if none is found, the lookup repeats on every call. The bar hides at 99 or
	 * above, so 99 hides it and 98 shows it. Listener exceptions are caught so they do not escape
	 * into the WebView callback.
	 */
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (mProgressBar == null && view.getParent() != null) {
			mProgressBar = (ProgressBar) ((View) view.getParent())
					.findViewById(R.id.webview_progress);
		}

		if (mProgressBar != null) {
			mProgressBar.setProgress(newProgress);
			if (newProgress >= 99) {
				mProgressBar.setVisibility(View.GONE);
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
		if (mWebViewProgressListener != null) {
			try {
				mWebViewProgressListener.onProgressChanged(newProgress);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
		DLOG.log("webview", "onReceivedIcon");
		// Forwarded only when the view is an AppWebView with a listener set; other WebViews are
		// ignored. onReceivedTitle does the same.
		if (view instanceof AppWebView) {
			AppWebView webView = (AppWebView) view;
			if (webView.receiveInfoListener != null) {
				webView.receiveInfoListener.onReceivedIcon(icon);
			}
		}

	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		DLOG.log("webview", "onReceivedTitle");
		if (view instanceof AppWebView) {
			AppWebView webView = (AppWebView) view;
			if (webView.receiveInfoListener != null) {
				webView.receiveInfoListener.onReceivedTitle(title);
			}
		}

	}

	@Override
	public void onReceivedTouchIconUrl(WebView view, String url,
			boolean precomposed) {
		DLOG.log("webview", "onReceivedTouchIconUrl");
		super.onReceivedTouchIconUrl(view, url, precomposed);

	}

	/**
	 * This overload only logs on top of the default. All full-screen handling is in the
	 * two-argument overload.
	 */
	@Override
	public void onShowCustomView(View view, int requestedOrientation,
			CustomViewCallback callback) {
		super.onShowCustomView(view, requestedOrientation, callback);
		DLOG.log("WEBVIDEO",
				"show:" + view.toString() + "orientation:"
						+ requestedOrientation);
	}

	/**
	 * Nothing happens without a parent or when webchrome_container is missing. A second request
	 * while a custom view is already showing is refused by calling onCustomViewHidden on the new
	 * callback. Otherwise the WebView is hidden, the video view is added to webchrome_container,
	 * and webview_container is made visible. For a BaseActivity, system UI is also hidden and
	 * FLAG_FULLSCREEN added.
	 */
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		DLOG.log("WEBVIDEO", "show:" + view.toString());
		try {
			if (parent != null && webview != null) {
				ViewGroup layout = (ViewGroup) parent
						.findViewById(R.id.webview_container);
				FrameLayout container = (FrameLayout) parent
						.findViewById(R.id.webchrome_container);
				if (container != null) {
					if (xCustomview != null && xCustomview.get() != null) {
						callback.onCustomViewHidden();
					} else {
						if (webview != null) {
							webview.setVisibility(View.GONE);
						}
						xLayout = new WeakReference<ViewGroup>(layout);
						xContainer = new WeakReference<FrameLayout>(container);
						container.addView(view);
						xCustomview = new WeakReference<View>(view);
						xCustomViewCallback = callback;

						layout.setVisibility(View.VISIBLE);

						if (parent.getContext() instanceof BaseActivity) {
							((BaseActivity) parent.getContext())
									.setSystemUiVisible(false);
							((BaseActivity) (parent.getContext())).getWindow()
									.addFlags(
											WindowManager.LayoutParams.FLAG_FULLSCREEN);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The one- and three-argument forms both funnel into the two-argument form, which keeps the
	 * callback in mUploadMessage.
	 */
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		openFileChooser(uploadMsg, "");
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType) {
		DLOG.log("webview", "openFileChooser");
		mUploadMessage = uploadMsg;

	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType, String capture) {
		openFileChooser(uploadMsg, acceptType);
	}

}
