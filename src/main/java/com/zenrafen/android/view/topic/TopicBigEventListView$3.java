package com.zenrafen.android.view.topic;

import com.zenrafen.android.logic.bean.BigEventBean;
import com.zenrafen.android.view.ContentStateLayout$ContentStateType;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;

class TopicBigEventListView$3 implements JSONResponse {
	final TopicBigEventListView owner;

	TopicBigEventListView$3(TopicBigEventListView topicBigEventListView) {
		this.owner = topicBigEventListView;
	}

	public void onResponse(JSONObject json, int state, String err,
			boolean isHit) {
		// These run before the result is checked, so the spinners stop on errors too.
		this.owner.hideContentState();
		this.owner.ptrLayout.refreshComplete();
		this.owner.ptrLayout.loadMoreFinish(false, false);
		if (json != null && state == 0) {
			JSONObject _js = json.optJSONObject("data");
			long total = _js.optLong("total");
			ArrayList list = BigEventBean
					._parseList(_js.optJSONArray("list"));
			this.owner.hasMore = false;
			// Example: page 2 × 20 = 40 < total 45, so there are more pages. On page 3, 60 ≥ 45,
			// so there are none. A cached response (isHit) never reports more.
			this.owner.hasMore = (this.owner.page 
					* this.owner.pageSize < total)
					&& !isHit;
			if (this.owner.page == 1) {
				// An empty first page shows the Empty state instead of binding rows.
				if (list != null && list.size() > 0)
					this.owner.bindEvents(list);
				else
					this.owner.showContentState(ContentStateLayout$ContentStateType.Empty, 0, null);
			} else
				this.owner.bindEvents(list);
			this.owner.ptrLayout.loadMoreFinish(false, this.owner.hasMore);
			// The page advances only when more pages exist, so the next onLoadMore asks for it.
			if (this.owner.hasMore)
				this.owner.page += 1;
		} else if (this.owner.page == 1
				&& this.owner.adapter.getCount() == 0) {
			ContentStateLayout$ContentStateType state1 = state == -2 ? ContentStateLayout$ContentStateType.NetErr
					: ContentStateLayout$ContentStateType.LoadErr;
			this.owner.showContentState(state1, 0, null);
		}
	}
}
