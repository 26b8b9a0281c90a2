/*
 * Shows the full topic list with pull-to-refresh and load-more. loadData resets to page 1 and
 * requests it, and onLoadMore requests the current page. Both replies go to one shared
 * JSONResponse, which fills the adapter. A first page replaces the adapter contents and splits off
 * a recommended section, while later pages are appended. The page field is shared state that the
 * response advances only while more data remains. Listeners registered in initViews reload the
 * list and are removed in onDetachedFromWindow.
 */
package com.zenrafen.android.view.topic;

import android.content.Context;
import android.view.View;

import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.adapter.ResourceAdapter.ResourceItemType;
import com.zenrafen.android.logic.api.API_Topic;
import com.zenrafen.android.logic.bean.AreaBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class TopicAllListView extends BaseListView {
	ResourceAdapter adapter = new ResourceAdapter(getContext());

	/**
	 * Events 4097 and 4098 reload from page 1; any other ID is ignored here.
	 */
	EventListener eventListener = new EventListener() {
		@Override
		public void onEvent(int eventID, int eventArg, int sourceHash, Object data) {
			switch (eventID) {
			case 4097:
			case 4098:
				loadData();
				break;
			}
		}
	};

	int page = 1;
	int pageSize = 20;
	int topCount = 6;
	JSONResponse listResponse = new JSONResponse() {
		@Override
		public void onResponse(JSONObject jo, int errID, String errMsg, boolean isCache) {
			// Both the refresh and load-more indicators are stopped first, so they end even on an
			// error reply.
			listLayout.refreshComplete();
			listLayout.loadMoreFinish(false, false);
			if (jo != null && errID == 0) {
				JSONObject dataObj = jo.optJSONObject("data");
				int total = dataObj.optInt("total");
				ArrayList<TopicBean> datalist = TopicBean.parseList(dataObj.optJSONArray("list"));
				if (page == 1) {
					if (datalist != null && datalist.size() > 0) {
						adapter.clearItems();
						// With at least topCount items, the first six go under the recommended
						// heading and the rest under the second heading; for example, 20 topics
						// give 6 and 14. With fewer than six, all of them go to the second
						// section.
						if (datalist.size() >= topCount) {
							List<TopicBean> topitems = new ArrayList<TopicBean>();
							for (int i = 0; i < topCount; i++) {
								topitems.add(datalist.get(i));
							}
							datalist.removeAll(topitems);
							AreaBean abtop = new AreaBean();
							abtop.areaLayout = 1;
							abtop.title = "推荐话题";
							ArrayList<ListStateItem> topforums = ResourceAdapter.buildListItems(topitems, abtop,
									TopicAllListView.this);
							if (topforums != null && topforums.size() > 0) {
								adapter.addItems(topforums);
							}
						}
						AreaBean ab = new AreaBean();
						ab.areaLayout = 1;
						ab.title = "其他话题";
						ArrayList<ListStateItem> datas = ResourceAdapter.buildListItems(datalist, ab, TopicAllListView.this);
						if (datas != null && datas.size() > 0) {
							// Topics in the second section use the simple two-in-one layout
							// instead of the full one.
							for (ListStateItem listStateItem : datas) {
								if (listStateItem != null && listStateItem.viewType == ResourceItemType.TOPIC_2IN1.ordinal()) {
									listStateItem.viewType = ResourceItemType.TOPIC_2IN1_SIMPLE.ordinal();
								}
							}
						}
						if (datas != null && datas.size() > 0) {
							adapter.addItems(datas);
						}
						adapter.notifyDataSetInvalidated();
						hideContentState();
					} else {
						showContentState(ContentStateType.Empty, 0, null);
					}
				} else {
					AreaBean ab = new AreaBean();
					ab.areaLayout = 1;
					ab.title = "其他话题";
					ArrayList<ListStateItem> datas = ResourceAdapter.buildListItems(datalist, ab, TopicAllListView.this);
					if (datas != null && datas.size() > 0) {
						// Drops the first item buildListItems returns, which a first page keeps,
						// so appended pages do not repeat it.
						datas.remove(0);
						for (ListStateItem listStateItem : datas) {
							if (listStateItem != null && listStateItem.viewType == ResourceItemType.TOPIC_2IN1.ordinal()) {
								listStateItem.viewType = ResourceItemType.TOPIC_2IN1_SIMPLE.ordinal();
							}
						}
					}
					if (datas != null && datas.size() > 0) {
						adapter.addItems(datas);
					}
					adapter.notifyDataSetChanged();
					hideContentState();
				}
				// Cached replies never enable load more. With pageSize 20 and total 45, page 1
				// gives 20<45 and page 2 gives 40<45, so page advances to 3. There 60 is not below
				// 45, and loading stops.
				boolean more = page * pageSize < total && !isCache ? true : false;
				listLayout.loadMoreFinish(false, more);
				if (more) {
					page++;
				}
			} else {
				// Errors on later pages leave the list as it is. On page 1, errID -2 shows the
				// network error state, and any other failure, including a null body with errID 0,
				// shows the load error state.
				if (page == 1) {
					ContentStateType cs = errID == -2 ? ContentStateType.NetErr : ContentStateType.LoadErr;
					showContentState(cs, 0, null);
				}
			}
		}
	};
	boolean pendingRefresh = false;

	public TopicAllListView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public String getViewName() {
		return "TopicAllListView";
	}

	@Override
	public void onContentStateChanged(ContentStateType state, View p) {
		super.onContentStateChanged(state, p);
		// Any state other than Loading starts a fresh load. Skipping Loading stops loadData from
		// triggering itself when it shows that state.
		if (state != ContentStateType.Loading) {
			loadData();
		}
	}

	@Override
	public void onLoadMore(LoadMoreContainer container) {
		// page already points past the last loaded page, because the response advanced it.
		API_Topic.getTopicList(page, pageSize, listResponse, false, false);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Pull-down is checked against the list view rather than the content view passed in.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initViews() {
		super.initViews();
		adapter.parentView = this;
		listView.setAdapter(adapter);
		EventManager.getInstance().addListener(4097, eventListener);
		EventManager.getInstance().addListener(4098, eventListener);
		EventManager.getInstance().addListener(8199, eventListener);
	}

	@Override
	public void loadData() {
		pendingRefresh = false;
		// The loading state is shown only before the first load, or when a state view already
		// covers the list. A refresh of visible content therefore keeps that content on screen.
		if (!isLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		page = 1;

		API_Topic.getTopicList(page, pageSize, listResponse, isLoaded() ? false : true, true);
		super.loadData();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (pendingRefresh) {
			listLayout.autoRefresh();
		}
	}

	@Override
	public Object getTag() {
		// Returns the view name instead of any stored tag.
		return getViewName();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes the same three IDs added in initViews, so the detached view stops receiving
		// events.
		EventManager.getInstance().removeListener(4097, eventListener);
		EventManager.getInstance().removeListener(4098, eventListener);
		EventManager.getInstance().removeListener(8199, eventListener);
	}

}
