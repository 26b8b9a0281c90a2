/*
 * Adds load-more to the pull-to-refresh frame for the first ListView found among the inflated
 * children, and installs the default header after inflation. One CodePullHandler is stored in the
 * frame and forwarded to the list's container, so refresh and load-more reach the same object. The
 * load-more methods do nothing, or report false, when no ListView was found.
 */
package org.lorralix.widget.cobe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.lorralix.widget.cobe.loadmore.LoadMoreListViewContainer;
import org.lorralix.widget.cobe.ptr.PtrClassicDefaultHeader;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * 下拉刷新 + 加载更多的列表布局。布局里放一个ListView（可以包在别的容器里），下拉时显示默认头部，
 * 列表底部加上加载更多的提示；刷新和加载更多都回调 setPullHandler 设置的 CodePullHandler。
 */
public class PtrListLayout extends PtrFrameLayout {

	/** 布局里的列表及其加载更多，没有找到ListView时为null */
	public LoadMoreListViewContainer listView;

	public PtrListLayout(Context context) {
		super(context);
	}

	public PtrListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after super, so the frame has already taken the first inflated child as content
		// before the header is added.
		ListView list = findListView(this);
		if (list != null) {
			listView = new LoadMoreListViewContainer(list);
			// Passes on a handler that was set before inflation finished; setPullHandler covers
			// later calls.
			listView.setPullHandler(pullHandler);
		}
		PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(getContext());
		setHeaderView(header);
		addPtrUIHandler(header);
	}

	/**
	 * Depth-first: each ViewGroup is searched before its next sibling, so the first ListView in
	 * layout order wins, and nothing inside a ListView is searched.
	 */
	private static ListView findListView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ListView) {
				return (ListView) child;
			}
			if (child instanceof ViewGroup) {
				ListView list = findListView((ViewGroup) child);
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	public void setPullHandler(CodePullHandler handler) {
		pullHandler = handler;
		if (listView != null) {
			listView.setPullHandler(handler);
		}
	}

	public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
		if (listView != null) {
			listView.loadMoreFinish(emptyResult, hasMore);
		}
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		if (listView != null) {
			listView.setAutoLoadMore(autoLoadMore);
		}
	}

	public void setLoadMoreEnabled(boolean enabled) {
		if (listView != null) {
			listView.setLoadMoreEnabled(enabled);
		}
	}

	public boolean isLoadingMore() {
		return listView != null && listView.isLoadingMore();
	}

}
