/*
 * Lists the topics the current user has favourited, page by page, each as a TOPIC row in a
 * RecommendAdapter. loadData requests page 1 and onLoadMore the current page through API_Topic.
 * responseCallback replaces or appends the rows and moves page on after a good answer.
 * eventListener is added in initViews and removed on detach; it drops a topic un-favourited
 * elsewhere and refetches page 1 for a new favourite. A tapped row opens its topic.
 */
package com.zenrafen.android.view.mine.subpage;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter;
import com.zenrafen.android.adapter.RecommendAdapter.RecommendItemType;
import com.zenrafen.android.logic.api.API_Topic;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * Tab "话题" of the favourites pager: the topics the current user has favourited, 20 a page.
 * A topic un-favourited elsewhere (event 8199, arg1 0) leaves the list at once; a new favourite
 * (arg1 1) reloads the first page.
 */
public class MyFavoritesTopicListView extends BaseListView implements
		AdapterView.OnItemClickListener {
	/**
	 * Next page to request. It is set back to 1 by loadData and advanced only by a good answer
	 * that did not come from the cache.
	 */
	int page = 1;
	int pageSize = 20;
	RecommendAdapter adapter = new RecommendAdapter(getContext());

	public MyFavoritesTopicListView(Context context, ViewParam params) {
		super(context, params);
	}

	EventListener eventListener = new EventListener() {
		@Override
		public void onEvent(int what, int arg1, int arg2, Object data) {
			// Only 8199 events that carry a TopicBean are handled.
			if (what != 8199 || !(data instanceof TopicBean))
				return;
			if (arg1 == 1) {
				// A new favourite is refetched rather than inserted locally.
				loadData();
				return;
			}
			String topicId = ((TopicBean) data).topicId;
			for (ListStateItem item : adapter.getData()) {
				// A topic with an empty id matches nothing.
				if (item.data instanceof TopicBean && !StringUtil.isEmpty(topicId)
						&& topicId.equals(((TopicBean) item.data).topicId)) {
					adapter.removeItem(item);
					adapter.notifyDataSetChanged();
					if (adapter.getCount() == 0) {
						showContentState(ContentStateType.Empty, 0, null);
					}
					// At most one matching row is removed, and the loop ends right after the
					// change.
					break;
				}
			}
		}
	};

	JSONResponse responseCallback = new JSONResponse() {
		@Override
		public void onResponse(JSONObject response, int errCode, String errMsg, boolean fromCache) {
			// Resetting first ends refresh and load-more for failed answers too.
			hideContentState();
			listLayout.refreshComplete();
			listLayout.loadMoreFinish(false, false);
			if (response != null && errCode == 0) {
				JSONObject data = response.optJSONObject("data");
				long total = data.optLong("total");
				ArrayList<ListStateItem> items = new ArrayList<ListStateItem>();
				ArrayList<TopicBean> list = TopicBean.parseList(data.optJSONArray("list"));
				if (list != null) {
					for (TopicBean topic : list) {
						// Null entries from parseList are skipped, so every row holds a TopicBean.
						if (topic != null)
							items.add(new ListStateItem(topic, RecommendItemType.TOPIC.ordinal()));
					}
				}

				// Page 1 replaces the list. An empty first page shows the Empty state.
				if (page == 1) {
					adapter.clearItems();
					adapter.addItems(items);
					adapter.notifyDataSetInvalidated();
					if (items.size() == 0) {
						showContentState(ContentStateType.Empty, 0, null);
					}
				} else {
					adapter.addItems(items);
					adapter.notifyDataSetChanged();
				}

				// Cached responses never enable load-more or advance the page.
				boolean hasMore = page * pageSize < total && !fromCache;
				listLayout.loadMoreFinish(false, hasMore);
				if (hasMore) {
					page += 1;
				}
			} else if (page == 1 && adapter.getCount() == 0) {
				showContentState(errCode == -2 ? ContentStateType.NetErr : ContentStateType.LoadErr, 0, null);
			}
		}
	};

	@Override
	public String getViewName() {
		return "MyFavoritesTopicListView";
	}

	@Override
	protected void showContentState(ContentStateType state, int errCode, String errMsg) {
		if (StringUtil.isEmpty(errMsg) && state == ContentStateType.Empty) {
			// The topic-specific empty text is used only when no message was given.
			errMsg = RT.getString(R.string.my_favorite_topic_empty);
		}
		super.showContentState(state, errCode, errMsg);
	}

	@Override
	public void onContentStateChanged(ContentStateType state, View v) {
		super.onContentStateChanged(state, v);
		// States other than Loading and Empty call loadData again.
		if (state != ContentStateType.Loading && state != ContentStateType.Empty)
			loadData();
	}

	@Override
	public void onLoadMore(LoadMoreContainer container) {
		// Uses page as it stands; responseCallback increments it.
		API_Topic.getFavoriteList(page, pageSize, responseCallback, false, false);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// The check is made on listView, not on the content view passed in.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void initViews() {
		super.initViews();
		headerLayout.setVisibility(View.GONE);
		adapter.parentView = this;
		adapter.showSubDivider = false;
		listView.setAdapter(adapter);
		listLayout.setAutoLoadMore(false);
		listView.setOnItemClickListener(new OnItemClickProxy(this));
		// Removed again in onDetachedFromWindow.
		EventManager.getInstance().addListener(8199, eventListener);
	}

	@Override
	public void loadData() {
		// The Loading state covers the screen only on the first load or over an error or Empty
		// state.
		if (!isLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		// Page 1 makes the callback replace the adapter contents instead of appending.
		page = 1;
		API_Topic.getFavoriteList(page, pageSize, responseCallback, !isLoaded(), true);
		super.loadData();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After detach, EventManager no longer reaches this view.
		EventManager.getInstance().removeListener(8199, eventListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null item, or one that holds no TopicBean, is ignored.
		ListStateItem item = (ListStateItem) parent.getAdapter().getItem(position);
		if (item != null && item.data instanceof TopicBean) {
			ViewGT.openTopic(getController(), (TopicBean) item.data);
		}
	}
}
