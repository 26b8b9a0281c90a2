package org.lorralix.widget.cobe.ptr;

/**
 * 下拉头部随下拉状态变化的回调
 */
public interface PtrUIHandler {

	/** 头部回到原位，恢复初始状态 */
	public void onUIReset(PtrFrameLayout frame);

	/** 开始下拉 */
	public void onUIRefreshPrepare(PtrFrameLayout frame);

	/** 开始刷新 */
	public void onUIRefreshBegin(PtrFrameLayout frame);

	/** 刷新完成，头部即将收起 */
	public void onUIRefreshComplete(PtrFrameLayout frame);

	/**
	 * 下拉距离变化
	 *
	 * @param offset          当前下拉的距离
	 * @param offsetToRefresh 松手即可刷新的距离
	 */
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, int offset, int offsetToRefresh);

}
