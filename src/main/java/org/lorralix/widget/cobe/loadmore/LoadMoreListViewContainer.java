/*
 * Adds a footer to a ListView and takes its single scroll-listener slot, passing each scroll event
 * to listeners added through addOnScrollListener before running its own check. When the last row
 * comes into view, or the footer is clicked, tryLoadMore asks the CodePullHandler for the next
 * page, shows the loading text and blocks further requests until loadMoreFinish. No page is
 * requested until a loadMoreFinish has reported hasMore true.
 */
package org.lorralix.widget.cobe.loadmore;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import org.lorralix.widget.cobe.CodePullHandler;

import java.util.ArrayList;

/**
 * 给ListView加上加载更多：在列表底部加一个LoadMoreDefaultFooterView，滑到底部（或点击底部）时回调
 * CodePullHandler.onLoadMore。列表的滚动监听由这里占用，别处的监听用 addOnScrollListener 添加。
 */
public class LoadMoreListViewContainer implements LoadMoreContainer, AbsListView.OnScrollListener {

	private ListView listView;
	private LoadMoreDefaultFooterView footerView;
	private ArrayList<AbsListView.OnScrollListener> scrollListeners = new ArrayList<AbsListView.OnScrollListener>();
	private CodePullHandler pullHandler;

	private boolean autoLoadMore = true;
	private boolean loadMoreEnabled = true;
	/** 在第一次 loadMoreFinish 之前不加载 */
	private boolean hasMore = false;
	private boolean loading = false;
	private boolean lastItemVisible = false;

	public LoadMoreListViewContainer(ListView listView) {
		this.listView = listView;
		footerView = new LoadMoreDefaultFooterView(listView.getContext());
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryLoadMore(true, false);
			}
		});
		// Added as a footer that cannot be selected and carries no data; the listener set next
		// replaces any scroll listener the list already had.
		listView.addFooterView(footerView, null, false);
		listView.setOnScrollListener(this);
	}

	public ListView getListView() {
		return listView;
	}

	public View getFooterView() {
		return footerView;
	}

	public void setPullHandler(CodePullHandler pullHandler) {
		this.pullHandler = pullHandler;
	}

	public void addOnScrollListener(AbsListView.OnScrollListener listener) {
		// Null and duplicate listeners are ignored, so each one is called at most once per event,
		// in the order added.
		if (listener != null && !scrollListeners.contains(listener)) {
			scrollListeners.add(listener);
		}
	}

	@Override
	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		footerView.setFooterVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public boolean isLoadingMore() {
		return loading;
	}

	@Override
	public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
		loading = false;
		this.hasMore = hasMore;
		footerView.showLoadFinish(emptyResult, hasMore);
	}

	/**
	 * @param byClick 点击底部触发，不受 autoLoadMore 限制
	 * @param post    在滚动回调（可能处于列表布局中）里触发时，回调延后到下一轮消息
	 */
	private void tryLoadMore(boolean byClick, boolean post) {
		// Every gate must pass. For example, with autoLoadMore false a scroll to the end returns
		// here, while a click (byClick true) goes on.
		if (pullHandler == null || !loadMoreEnabled || loading || !hasMore || (!autoLoadMore && !byClick)) {
			return;
		}
		// loading is set before the handler is told, so scroll events during or after the callback
		// cannot start a second load.
		loading = true;
		footerView.showLoading();
		if (post) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					notifyLoadMore();
				}
			});
		} else {
			notifyLoadMore();
		}
	}

	private void notifyLoadMore() {
		if (pullHandler != null) {
			pullHandler.onLoadMore(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		for (int i = 0; i < scrollListeners.size(); i++) {
			scrollListeners.get(i).onScrollStateChanged(view, scrollState);
		}
		// Catches a list that comes to rest at the end; loading and hasMore still prevent a repeat
		// request.
		if (scrollState == SCROLL_STATE_IDLE && lastItemVisible) {
			tryLoadMore(false, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		for (int i = 0; i < scrollListeners.size(); i++) {
			scrollListeners.get(i).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// The footer is the last row, so the end is reached when it comes into view.
		lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// Example: 20 rows plus the footer make 21 items; first visible 15 with 6 visible gives 21
		// >= 21, so the footer is on screen.
		if (lastItemVisible) {
			tryLoadMore(false, true);
		}
	}

}
