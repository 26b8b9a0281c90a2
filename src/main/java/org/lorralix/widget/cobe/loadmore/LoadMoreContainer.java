package org.lorralix.widget.cobe.loadmore;

/**
 * 列表到达底部时加载下一页
 */
public interface LoadMoreContainer {

	/** true：滑到底部自动加载；false：点击底部的“加载更多”才加载 */
	public void setAutoLoadMore(boolean autoLoadMore);

	/**
	 * 一页加载结束
	 *
	 * @param emptyResult 列表为空
	 * @param hasMore     还有下一页
	 */
	public void loadMoreFinish(boolean emptyResult, boolean hasMore);

}
