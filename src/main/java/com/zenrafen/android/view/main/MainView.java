package com.zenrafen.android.view.main;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.zenrafen.android.R;
import com.zenrafen.android.logic.MsgMgr;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.tabhost.main.MainTabHost;
import org.lorralix.widget.tabhost.main.MainTabHost.OnCheckedChangeListener;

/**
 * Hosts four tab pages in one FrameLayout. Each page is built on its first selection and stays
 * attached afterwards; only the selected page is visible and resumed.
 */
public class MainView extends BaseView implements View.OnClickListener,
		OnCheckedChangeListener {
	public MainTabHost tabHost;
	private FrameLayout contentLayout;

	/**
	 * Holds a HostTitle ordinal. Tab ids from MainTabHost are compared to these ordinals, so the
	 * enum order must follow the tab order in the host.
	 */
	public int selectedTab = HostTitle.HT_RECOMMEND.ordinal();

	public RecommendView recommendView;
	public FindView findView;
	public CommunityView communityView;
	public MineView mineView;

	public MainView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "MainView";
	}

	@Override
	public void onClick(View v) {
		// 快速连击判断
		if (ClickUtil.isFastClick(500L)) {
			return;
		}

		final int id = v.getId();
	}

	/**
	 * The same instance must be passed to addListener and removeListener, so that detaching
	 * unregisters exactly what init registered.
	 */
	EventListener eventListener = new MainEventListener(this);

	@Override
	public void init() {
		setContentView(R.layout.view_main);

		initViews();
		// If the host reports this first selection, onTabChecked sees selectedTab equal to itemID
		// but an empty contentLayout. It therefore builds the page instead of treating the call as
		// a reselect.
		tabHost.setOnCheckedChangeListener(this);
		tabHost.setCurrentTab(selectedTab);
		// These six codes must match the ones removed in onDetachedFromWindow. Any code left
		// registered keeps reaching this view's listener after detach.
		EventManager.getInstance().addListener(12289, eventListener);
		EventManager.getInstance().addListener(12291, eventListener);
		EventManager.getInstance().addListener(12290, eventListener);
		EventManager.getInstance().addListener(12292, eventListener);
		EventManager.getInstance().addListener(4097, eventListener);
		EventManager.getInstance().addListener(4098, eventListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventManager.getInstance().removeListener(12289, eventListener);
		EventManager.getInstance().removeListener(12291, eventListener);
		EventManager.getInstance().removeListener(12290, eventListener);
		EventManager.getInstance().removeListener(12292, eventListener);
		EventManager.getInstance().removeListener(4097, eventListener);
		EventManager.getInstance().removeListener(4098, eventListener);
	}

	@Override
	public void onShow() {
		// Preloading runs only on the first show. Later shows reuse whatever it loaded.
		if (!isLoaded()) {
			preloadData();
		}
		super.onShow();
		// The Mine badge is set from the MsgMgr total on every show, not only when an event
		// arrives.
		tabHost.setTabBadge(HostTitle.HT_MINE.ordinal(), MsgMgr
				.getInstance().getTotalCount());
	}

	private void preloadData() {
		// Runs on a plain thread so the requests do not block the UI thread. Nothing is handed
		// back to this view.
		new Thread(new MainPreloadTask(this)).start();
	}

	public void initViews() {
		contentLayout = (FrameLayout) findViewById(R.id.main_content);
		tabHost = (MainTabHost) findViewById(R.id.main_tabHost);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the page matching selectedTab is resumed; hidden pages stay paused. The cast holds
		// because only tab pages are ever added to contentLayout.
		int childCount = contentLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			BaseView childView = (BaseView) contentLayout.getChildAt(i);
			if (childView != null && (getCurrentView() == childView)) {
				childView.onResume();
				break;
			}
		}

	}

	/**
	 * Returns null for an unknown ordinal, or when the page for that tab has not been built yet.
	 */
	private BaseView getCurrentView() {
		if (selectedTab == HostTitle.HT_RECOMMEND.ordinal()) {
			return recommendView;
		} else if (selectedTab == HostTitle.HT_COMMUNITY.ordinal()) {
			return communityView;
		} else if (selectedTab == HostTitle.HT_FIND.ordinal()) {
			return findView;
		} else if (selectedTab == HostTitle.HT_MINE.ordinal()) {
			return mineView;
		}
		return null;
	}

	/**
	 * Pages other than the current one are hidden and paused but stay attached, so their state
	 * survives a tab switch. Does nothing while the current page is null.
	 */
	private void hideOtherViews() {
		BaseView currentView = getCurrentView();
		if (currentView == null) {
			return;
		}
		int childCount = contentLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			BaseView childView = (BaseView) contentLayout.getChildAt(i);
			if (currentView != childView) {
				childView.setVisibility(View.GONE);
				childView.onPause();
			}
		}
	}

	@Override
	public Object getTag() {
		return this.getViewName();
	}

	@Override
	public void onPause() {
		// Pauses every page, including ones hideOtherViews already paused, so a page's onPause can
		// be called more than once in a row.
		super.onPause();
		int childCount = contentLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			BaseView childView = (BaseView) contentLayout.getChildAt(i);
			childView.onPause();
		}
	}

	@Override
	public void onTabChecked(int itemID, boolean isNewTaskID) {
		ListView listview = null;
		PtrListLayout ptrListLayout = null;
		// Reselect path: the tab is already selected and pages exist. The child-count check sends
		// the very first selection to the build path.
		if (selectedTab == itemID && contentLayout.getChildCount() > 0) {
			// 再次点击当前页签：回到列表顶部或刷新
			try {
				if (itemID == HostTitle.HT_RECOMMEND.ordinal()) {
					recommendView.scrollListToTop();
				} else if (itemID == HostTitle.HT_COMMUNITY.ordinal()) {
					communityView.scrollToTop();
				} else if (itemID == HostTitle.HT_FIND.ordinal()) {
					listview = findView.contentListView;
					ptrListLayout = findView.ptrListLayout;
				}

				// Find tab only. At the top it pulls to refresh; within 20 rows it animates to the
				// top; farther away it jumps. Example: first visible row 5 scrolls smoothly, row
				// 150 calls setSelection(0).
				if (listview != null && ptrListLayout != null) {
					int firstVisibleItem = listview.getFirstVisiblePosition();
					if (firstVisibleItem == 0) {
						ptrListLayout.autoRefresh();
					} else if (firstVisibleItem < 20) {
						listview.smoothScrollToPositionFromTop(0, 0);
					} else {
						listview.setSelection(0);
					}
				}
			} catch (Exception e) {
				// Reselect errors are printed and the gesture is dropped.
				e.printStackTrace();
			}
		} else {
			// Bitmap memory caches are dropped on every switch, so the page being shown reloads
			// its images.
			Fresco.getImagePipeline().clearMemoryCaches();
			// Must be set before hideOtherViews, which uses getCurrentView to choose the page to
			// keep.
			selectedTab = itemID;
			if (itemID == HostTitle.HT_RECOMMEND.ordinal()) {
				if (this.recommendView == null) {
					this.recommendView = new RecommendView(getContext(), null);
					this.recommendView.init();
				}
				this.recommendView.setVisibility(View.VISIBLE);
				// A page is added and receives onShow only once. Later selections only make it
				// visible, bring it to the front and resume it.
				if (contentLayout.indexOfChild(this.recommendView) == -1) {
					contentLayout.addView(this.recommendView);
					this.recommendView.onShow();
				}
				// Puts the page on top of the FrameLayout's z-order, above pages that are hidden
				// but still attached.
				this.recommendView.bringToFront();

				hideOtherViews();
				this.recommendView.onResume();
				DLOG.onEvent(UMConstant.MainTabClick, "recommend");
			} else if (itemID == HostTitle.HT_COMMUNITY.ordinal()) {
				if (this.communityView == null) {
					this.communityView = new CommunityView(getContext(), null);
					this.communityView.init();
				}
				this.communityView.setVisibility(View.VISIBLE);
				if (contentLayout.indexOfChild(this.communityView) == -1) {
					contentLayout.addView(this.communityView);
					this.communityView.onShow();
				}
				this.communityView.bringToFront();

				hideOtherViews();
				this.communityView.onResume();

				DLOG.onEvent(UMConstant.MainTabClick, "community");
			} else if (itemID == HostTitle.HT_FIND.ordinal()) {
				if (this.findView == null) {
					this.findView = new FindView(getContext(), null);
					this.findView.init();
				}
				this.findView.setVisibility(View.VISIBLE);
				if (contentLayout.indexOfChild(this.findView) == -1) {
					contentLayout.addView(this.findView);
					this.findView.onShow();
				}
				this.findView.bringToFront();

				hideOtherViews();
				this.findView.onResume();

				DLOG.onEvent(UMConstant.MainTabClick, "find");
			} else if (itemID == HostTitle.HT_MINE.ordinal()) {
				if (this.mineView == null) {
					this.mineView = new MineView(getContext(), null);
					this.mineView.init();
				}
				this.mineView.setVisibility(View.VISIBLE);
				if (contentLayout.indexOfChild(this.mineView) == -1) {
					contentLayout.addView(this.mineView);
					this.mineView.onShow();
				}
				this.mineView.bringToFront();

				hideOtherViews();
				this.mineView.onResume();

				DLOG.onEvent(UMConstant.MainTabClick, "mine");
			}
			contentLayout.postInvalidate();
		}
	}

	/**
	 * Ordinals double as the tab ids used by MainTabHost. Reordering the constants changes which
	 * tab opens which page.
	 */
	public enum HostTitle {

		HT_RECOMMEND,
		HT_COMMUNITY,
		HT_FIND,
		HT_MINE;
	}

}
