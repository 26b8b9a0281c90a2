/*
 * Wraps the platform WebView with app-specific setup and a two-way bridge to the page. The
 * constructor extends the user agent, turns on JavaScript, DOM storage and caching, and attaches a
 * GbWebViewClient and a GbWebChromeClient that call back into this view. Pages reach native code
 * through a JavaScriptInterface registered as guanbamobile; its methods run off the UI thread and
 * post Runnable classes to uiHandler. Height is set from both sides: adjustHeight asks the page
 * for the height of its element with id wrap, and setContentHeight receives that height and
 * applies it. pageUrl is written by loadUrl and by the client's onPageStarted, and decides whether
 * open, share and quit requests are honoured.
 */
package com.zenrafen.android.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenrafen.android.logic.api.API_Serviceinfo;

import java.lang.reflect.Field;

import org.lorralix.log.DLOG;
import org.lorralix.runtime.RT;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;

/**
 * app内嵌网页
 */
public class AppWebView extends WebView {
	/** webView 客户端  */
	GbWebViewClient webViewClient;
	/** webView Chrome 客户端 */
	GbWebChromeClient webChromeClient;
	/** webView 父容器 */
	ViewGroup parentView;

	/** 接受网页信息:标题、图标的监听器 */
	protected OnReceiveInfoListener receiveInfoListener;
	/** 打开网页状态的监听器 */
	private OnOpenUrlListener openUrlListener;

	/**
	 * The clients and uiHandler are built before the isInEditMode check, so they exist even in the
	 * layout editor. setParentView and setWebViewProgressListener dereference webChromeClient, and
	 * onPageFinished posts to uiHandler. Settings and clients are applied only outside edit mode.
	 */
	@SuppressLint("NewApi")
	public AppWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		webViewClient = new GbWebViewClient(this);
		webChromeClient = new GbWebChromeClient(this);
		
		uiHandler = new UiMessageHandler(this);

		if (!isInEditMode()) {
			WebSettings settings = getSettings();
			String ua = settings.getUserAgentString();
			// The suffix is appended rather than replacing anything, so the stock user agent stays
			// at the front, followed by ;GB/android;GBVersion/ and RT.AppInfo.versionName.
			String appAgent = ";GB/android;"+ "GBVersion/" + RT.AppInfo.versionName;
			settings.setUserAgentString(ua + appAgent);

			// JavaScript must be on for the javascript: URLs used by adjustHeight,
			// bindFullScreenButton and hookImageClicks, and for page calls into the bridge.
			settings.setJavaScriptEnabled(true);
			// 解决js注入安全性 在17以上的sdk上,必须加@JavascriptInterface；17以下网页能经反射调用Java，不注入
			if (Build.VERSION.SDK_INT >= 17) {
				addJavascriptInterface(
						new JavaScriptInterface(this), "guanbamobile");
			}

			settings.setPluginState(WebSettings.PluginState.ON);
			settings.setDomStorageEnabled(true);

			settings.setDatabaseEnabled(true);
			// MIXED_CONTENT_NEVER_ALLOW blocks HTTP subresources on HTTPS pages. The setter exists
			// only from API 21, hence the version check.
			if (Build.VERSION.SDK_INT >= 21) {
				getSettings().setMixedContentMode(
						WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			}
			// Cache files go under the app's private cache directory. LOAD_DEFAULT serves cached
			// responses according to their HTTP cache headers.
			settings.setAppCachePath(getContext().getCacheDir()
					.getAbsolutePath());// 设置缓存路径
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式

			setWebViewClient(webViewClient);
			setWebChromeClient(webChromeClient);

		}
	}

	/**
	 * Maps a page URL to the CSS class of its video player's full-screen button by plain substring
	 * match. The checks run in the order shown, so the first hit wins; a URL containing both letv
	 * and qq gets hv_ico_screen. Returns null when nothing matches, which bindFullScreenButton
	 * treats as nothing to bind. A null url throws.
	 */
	public static String getFullScreenButtonClass(String url) {
		if (url.contains("letv")) {
			return "hv_ico_screen";
		} else if (url.contains("youku")) {
			return "x-zoomin";
		} else if (url.contains("bilibili")) {
			return "icon-widescreen";
		} else if (url.contains("qq")) {
			return "tvp_fullscreen_button";
		}
		return null;
	}

	/**
	 * The container is stored both here, where QuitActivityRunner checks it for a BaseView, and on
	 * the chrome client, which searches it for the full-screen video containers.
	 */
	public void setParentView(ViewGroup parentView) {
		this.parentView = parentView;
		webChromeClient.setParentView(parentView);
	}

	public void setOpenUrlListener(OnOpenUrlListener listener) {
		this.openUrlListener = listener;
	}

	public void setReceiveInfoListener(OnReceiveInfoListener receiveInfoListener) {
		this.receiveInfoListener = receiveInfoListener;
	}


	public void setWebViewProgressListener(GbWebChromeClient.WebViewProgressListener listener) {
		webChromeClient.setWebViewProgressListener(listener);
	}

	/**
	 * Only the bridge method ready() sets this, and nothing sets it back to false, so once any
	 * page has called ready() it stays true for later loads. adjustHeight does nothing while it is
	 * false.
	 */
	protected boolean ready = false;

	protected boolean imageHookEnabled = true; // 点击网页图片时用自己的图库看大图
	protected boolean schemeOpenEnabled = false; // 是否通过LinkScheme打开网页链接
	public Handler uiHandler;
	/** 当前网页的地址：桥接的打开链接、分享和退出只给站内网页用 */
	volatile String pageUrl;

	/**
	 * pageUrl is read once into a local, so a concurrent write cannot slip between the null check
	 * and the prefix test. The result is true only when the current URL starts with
	 * API_Serviceinfo.getWebsiteUrl(). A page under that base passes; any other host, or no page
	 * yet, fails.
	 */
	boolean isSitePage() {
		String url = pageUrl;
		return url != null && url.startsWith(API_Serviceinfo.getWebsiteUrl());
	}

	/**
	 * Null or empty input loads a blank HTML document through loadData, so the loadUrl override's
	 * pageUrl update and listener call are skipped for that case.
	 */
	public void loadContent(String url) {
		if (StringUtil.isEmpty(url)) {
			loadData("", "text/html", "UTF-8");
		} else {
			loadUrl(url);
		}
	}

	public void setSchemeOpenEnabled(boolean schemeOpenEnabled) {
		this.schemeOpenEnabled = schemeOpenEnabled;
	}

	public boolean isReady() {
		return this.ready;
	}

	
	/**
	 * Works in two steps once ready is set. If the page has content, it first sets the height to
	 * WRAP_CONTENT in place and posts the params to the main looper, so the view can shrink. It
	 * then runs script that measures the element with id wrap and passes its offsetHeight to
	 * setContentHeight, which sets the final height. Before ready, the calls from onPageStarted
	 * and onPageFinished do nothing.
	 */
	public void adjustHeight() {
		if (isReady()) {
			if (getContentHeight() > 0) {
				ViewGroup.LayoutParams params = getLayoutParams();
				if (params != null) {
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					new Handler(getContext().getMainLooper())
							.post(new HeightUpdateTask(this, params));
				}
			}
			loadUrl("javascript:window.guanbamobile.setContentHeight(document.getElementById('wrap').offsetHeight);");
		}
	}
	
	
	/**
	 * Adds a click listener to the first element carrying the matched class; the listener calls
	 * the bridge fullScreen() and returns false. URLs that match none of the substrings get no
	 * script. The string is non-empty, so loadContent passes it on to loadUrl.
	 */
	public void bindFullScreenButton(String urllist) {
		if (getFullScreenButtonClass(urllist) != null) {
			loadContent("javascript:document.getElementsByClassName('"
					+ getFullScreenButtonClass(urllist)
					+ "')[0]"
					+ ".addEventListener('click',function(){ window.guanbamobile.fullScreen();return false;});");
		}

	}


	/**
	 * The injected script first copies every img src into an array, then gives each image an
	 * onclick. That handler passes its own src plus the whole array to openImage, so the gallery
	 * can start at the clicked picture. Because this runs after each page finish, it replaces any
	 * onclick the page had set on its images.
	 */
	public void hookImageClicks() {
		if (imageHookEnabled) {
			loadUrl("javascript:(function(){var objs = document.getElementsByTagName(\"img\"); var images = new Array();for(var i=0;i<objs.length;i++)  {images[i] = objs[i].src;}"
					+ "                            for(var i=0;i<objs.length;i++)  {"
					+ "    objs[i].onclick=function()  "
					+ "    {      "
					+ "    window.guanbamobile.openImage(this.src,images);  "
					+ "    }"
					+ "  }})()");
		}
	}

	public OnOpenUrlListener getOpenUrlListener() {
		return openUrlListener;
	}

	/**
	 * The WebView is destroyed first, and only then is the static callback field cleared.
	 */
	@Override
	public void destroy() {
		super.destroy();
		
		clearConfigCallback();

	}
	
	/**
	 * Uses reflection to set the static field sConfigCallback to null. Below API 16 it finds the
	 * class by following the type of WebView's mWebViewCore field and then that class's
	 * mBrowserFrame field. From 16 on it loads android.webkit.BrowserFrame by name. Any exception,
	 * such as a class or field not found on the running platform, is caught and printed only when
	 * RT.debug is set.
	 */
	public void clearConfigCallback()
	{
		if (Build.VERSION.SDK_INT < 16) {

			try {
				Class<?> browserFrameClazz = WebView.class.getDeclaredField(
						"mWebViewCore").getType();
				Class<?> sConfigCallbackClazz = browserFrameClazz
						.getDeclaredField("mBrowserFrame").getType();
				Field sConfigCallback = sConfigCallbackClazz
						.getDeclaredField("sConfigCallback");
				sConfigCallback.setAccessible(true);
				sConfigCallback.set(null, null);
			} catch (Exception e) {
				if (RT.debug) {
					e.printStackTrace();
				}
			}
		} else {

			try {
				Class<?> browserFrameClazz = Class
						.forName("android.webkit.BrowserFrame");
				Field sConfigCallback = browserFrameClazz
						.getDeclaredField("sConfigCallback");
				if (sConfigCallback != null) {
					sConfigCallback.setAccessible(true);
					sConfigCallback.set(null, null);
				}
			} catch (Exception e) {
				if (RT.debug) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Records the URL as pageUrl unless it is a javascript: call, so injected scripts do not
	 * change what isSitePage checks. The open-URL listener gets onUrlLoading on every successful
	 * call, scripts included, such as each adjustHeight. A null url throws in startsWith and is
	 * swallowed by the catch, together with anything super.loadUrl throws.
	 */
	@Override
	public void loadUrl(String url) {
		try {
			if (!url.startsWith("javascript:")) {
				pageUrl = url;
			}
			super.loadUrl(url);

			DLOG.log("webView", "url:"+url);
			if (openUrlListener != null) {
				openUrlListener.onUrlLoading();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 页面打开监听
	 */
	public interface OnOpenUrlListener {
		/** 加载网址及页面开始、完成加载时 */
		public void onUrlLoading();
		/** 开始加载 */
		public void onPageStarted();
		/** 完成加载 */
		public void onPageFinished();
		/** 加载出错 */
		public void onReceivedError();
	}

	public interface OnShareListener {

	}

	

	/**
	 * 网页信息监听器：标题、图标
	 */
	public interface OnReceiveInfoListener {

		public void onReceivedTitle(String title);

		public void onReceivedIcon(Bitmap bitmap);
	}

	
	/*
	 * <br>----------------------------------------- <br>
	 * 
	 * This interface is the glue between JavaScript and Java. <br>
	 * Exposed Javascript functions will be called from the html.<br>
	 * This means that when you get a callback from these functions <br>
	 * it always runs on the WebView thread. That means that <br>
	 * if you change any UI from within this method you need to re-post to the
	 * UI thread.<br>
	 */
	static class JavaScriptInterface {
		/**
		 * The bridge reads pageUrl, ready and uiHandler through this reference. The posted
		 * Runnable classes reach the view the same way.
		 */
		final AppWebView webView;

		JavaScriptInterface(AppWebView webView) {
			this.webView = webView;
		}

		/**
		 * Called by the click listener that bindFullScreenButton adds; it only logs.
		 */
		@JavascriptInterface
		public void fullScreen() {
			DLOG.log("webview", "fullScreen");
		}

		/**
		 * 点击结果集中的图片时，使用自己的图库看大图<br>
		 * 
		 * @param image
		 * @param all
		 */
		@JavascriptInterface
		public void openImage(String image, String[] all) {
			DLOG.log("webview", "openImage image=" + image);
			
			// The arguments are passed unchecked to ImageGalleryOpener on the UI thread, which
			// drops empty entries and rejects nulls.
			webView.uiHandler.post(new ImageGalleryOpener(this , image , all));

		}

		@JavascriptInterface
		public void openUrl(String url) {
			DLOG.log("webview", "openUrl URL=" + url);
			// Forwarded only when three conditions hold: the url is non-empty, it starts with http
			// after trimming (this also admits https), and the current page is a site page. A call
			// from a page outside the website URL is ignored. The untrimmed url is what gets
			// passed on.
			if (!StringUtil.isEmpty(url) && url.trim().startsWith("http") && webView.isSitePage()) {
				webView.uiHandler.post(new OpenUrlRunner(this , url));
			}
		}

		@JavascriptInterface
		public void quit() {
			DLOG.log("webview", "quit");
			// Only a site page may close the view. The back navigation runs on the UI thread.
			if (webView.isSitePage()) {
				webView.uiHandler.post(new QuitActivityRunner(this));
			}
		}

		@JavascriptInterface
		public void shareUrl(String title, String description, String url) {
			DLOG.log("webview", "shareUrl title=" + title + " url=" + url);
			// Uses the same gate as openUrl. title and description are not checked and reach the
			// share dialog as given.
			if (!StringUtil.isEmpty(url) && url.trim().startsWith("http") && webView.isSitePage()) {
				webView.uiHandler.post(new ShareRunner(this, title, description, url));
			}
		}

		/**
		 * js调用之后，告知native网页已经加载完毕
		 */
		@JavascriptInterface
		public void ready() {
			DLOG.log("cccmax", "appwebview ready");
			// ready is set before the listener check, so adjustHeight starts working even when no
			// progress listener exists. onReady is posted only if a listener is registered at the
			// time of the call.
			webView.ready = true;
			if (webView.webChromeClient != null
					&& webView.webChromeClient.getWebViewProgressListener() != null) {
				webView.uiHandler.post(new ReadyNotifier(this));
			}
		}

		@JavascriptInterface
		public void setContentHeight(float height) {
			DLOG.log("webview", "height:" + height);
			ViewGroup.LayoutParams params = webView.getLayoutParams();
			if (params != null) {
				// The page reports CSS pixels, and PhoneUtil.dip2px converts them before they are
				// stored. The params object is changed here, off the UI thread, and applied to the
				// view on uiHandler.
				params.height = PhoneUtil.dip2px(height, webView.getContext()); // 网页的CSS像素
				webView.uiHandler.post(new ContentHeightUpdater(this, params));
			}
		}

	}

	/**
	 * Uses the no-argument Handler constructor, so it binds to the looper of the thread that
	 * constructs the view. Bridge posts rely on that being the UI thread. MSG_ADJUST_HEIGHT, sent
	 * with a 500 ms delay by GbWebViewClient.onPageFinished, gives a second adjustHeight pass.
	 * Other message codes are ignored.
	 */
	static class UiMessageHandler extends Handler {

		static final int MSG_ADJUST_HEIGHT = 0;
		final AppWebView webView;

		UiMessageHandler(AppWebView webView) {
			this.webView = webView;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ADJUST_HEIGHT:
				webView.adjustHeight();
				break;

			default:
				break;
			}
		}

	}
}
