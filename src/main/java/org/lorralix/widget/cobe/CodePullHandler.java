package org.lorralix.widget.cobe;

import android.view.View;

import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * 下拉刷新和加载更多的回调
 */
public interface CodePullHandler {

	/**
	 * 是否可以开始下拉刷新，一般在内容已滑到顶部时返回true
	 */
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	/**
	 * 开始刷新，数据返回后调用 refreshComplete()
	 */
	public void onRefreshBegin(PtrFrameLayout frame);

	/**
	 * 列表到达底部，开始加载下一页，数据返回后调用 loadMoreFinish(emptyResult, hasMore)
	 */
	public void onLoadMore(LoadMoreContainer container);

}
