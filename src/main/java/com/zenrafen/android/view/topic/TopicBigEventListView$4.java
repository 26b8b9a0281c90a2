package com.zenrafen.android.view.topic;

import android.view.View;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.ClickUtil;

class TopicBigEventListView$4 implements View.OnClickListener {
	final TopicBigEventListView owner;

	TopicBigEventListView$4(TopicBigEventListView topicBigEventListView) {
		this.owner = topicBigEventListView;
	}

	public void onClick(View v) {
		// A second tap within 2000 ms is dropped.
		if (ClickUtil.isFastClick(2000L))
			return;
		// Flipping the order during a load would mix pages sorted in opposite orders, so the
		// toggle waits until refresh and load-more are idle.
		if (!this.owner.ptrLayout.isRefreshing()
				&& !this.owner.ptrLayout.isLoadingMore()
				&& !this.owner.ptrLayout.isAutoRefreshing()) {
			this.owner.descending = (!this.owner.descending);
			// The refresh reloads from page 1 through onRefreshBegin, using the new order.
			this.owner.ptrLayout.autoRefresh();
			DLOG.onEvent(
					UMConstant.BigEventSortTabClick,
					this.owner.descending ? "declining" : "ascending");
		}
	}
}
