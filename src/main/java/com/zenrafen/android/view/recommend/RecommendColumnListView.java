/*
 * Shows a paged, pull-to-refresh list of users fetched with API_User.fetchColumnList, and opens a
 * user's page when a row is tapped. loadData resets to page 1. Its reply goes to dataCallback,
 * which either replaces the adapter's rows (page 1) or appends them (later pages). onLoadMore
 * sends the same request with the current pageIndex to the same callback, so pageIndex is the
 * state shared by the two paths. initViews attaches the adapter and registers the two event codes,
 * and onDetachedFromWindow removes those registrations.
 */
package com.zenrafen.android.view.recommend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.cell.UserColumnCell;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class RecommendColumnListView extends BaseListView implements
		OnItemClickListener {

	/**
	 * The adapter keeps a back-reference to this view. Its parentView field is set separately in
	 * initViews.
	 */
	MyAdapter adapter = new MyAdapter(this, getContext());

	/**
	 * Registered in initViews and removed in onDetachedFromWindow. Both event codes trigger a full
	 * reload from page 1.
	 */
	EventListener eventListener = new EventListener() {
		@Override
		public void onEvent(int Event, int UnKey, int unKey, Object data) {

			// reload when either of the registered events is posted
			switch (Event) {
				case 4097:
				case 4098:
					loadData();
					break;

				default:
					break;
			}
		}

	};

	@Override
	public String getViewName() {
		return "RecommendColumnListView";
	}

	public RecommendColumnListView(Context context, ViewParam param) {
		super(context, param);
	}

	@Override
	public void initViews() {
		super.initViews();

		headerLayout.setVisibility(View.GONE);
		listView.setOnItemClickListener(new OnItemClickProxy(this));
		adapter.parentView = this;

		listView.setAdapter(adapter);
		listLayout.loadMoreFinish(false, false);
		listLayout.setAutoLoadMore(true);

		EventManager.getInstance().addListener(4097,
				eventListener);
		EventManager.getInstance().addListener(4098,
				eventListener);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventManager.getInstance().removeListener(4097,
				eventListener);
		EventManager.getInstance().removeListener(4098,
				eventListener);
	}
	
	/**
	 * Holds the next page to request. loadData resets it to 1, and dataCallback raises it only
	 * after a page that leaves more rows on the server.
	 */
	int pageIndex = 1;
	int pageSize = 20;
	@Override
	public void loadData() {
		// Shows the loading overlay only before the first load or while a state view is shown.
		// A background reload keeps the current rows visible.
		if(!isLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		// Resetting before the request makes the callback treat the reply as page 1, so it
		// replaces the rows rather than appending them.
		pageIndex = 1;
		API_User.fetchColumnList(pageIndex, pageSize, dataCallback, 
				!isLoaded(),
                true
				);
		super.loadData();
	}
	
	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		// Requests whatever page the last reply left in pageIndex. Both trailing flags are false
		// here, while loadData passes !isLoaded() and true.
		API_User.fetchColumnList(pageIndex, pageSize, dataCallback, false, false);
	}
	
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {

		return super.checkCanDoRefresh(frame, content, header);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	/**
	 * Every row is a UserColumnCell. A recycled view is reused and only rebound through
	 * ListCell.bindItem with its position and this adapter.
	 */
	class MyAdapter extends RDBaseAdapter<ListStateItem> {
		final RecommendColumnListView view;

		public MyAdapter(RecommendColumnListView view, Context context) {
			super(context);
			this.view = view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new UserColumnCell(context);
			}
			if (convertView instanceof ListCell) {
				ListCell cell = (ListCell) convertView;
				cell.bindItem(getItem(position), position, this);
			}
			return convertView;
		}

	}


	JSONResponse dataCallback = new JSONResponse() {

		@Override
		public void onResponse(JSONObject jsonData, int ret, String msg,
				boolean cached) {
			// Runs before the reply is checked, so a failed reply still ends the refresh animation
			// and leaves load-more switched off.
			hideContentState();
			listLayout.refreshComplete();
			listLayout.loadMoreFinish(false, false);
			if (jsonData != null && ret == 0) {
				ArrayList<ListStateItem> datas = new ArrayList<ListStateItem>();
				JSONObject data = jsonData.optJSONObject("data");
				// total is the server's row count across all pages and is used below only to
				// decide whether another page exists.
				int total = data.optInt("total");
				ArrayList<UserBean> list = UserBean.parseList(data.optJSONArray("list"));
				if(list != null && list.size() > 0) {
					for(UserBean bean : list) {
						datas.add(new ListStateItem(bean));
					}
				}


				// An empty first page shows the Empty state with a fixed message instead of
				// clearing the adapter, so any earlier rows stay behind the state view.
				if(pageIndex == 1) {
					if(datas != null && datas.size() > 0) {
						adapter.clearItems();
						adapter.addItems(datas);
						adapter.notifyDataSetInvalidated();
					} else {
						showContentState(ContentStateType.Empty, 0, "努力发帖成为大神才有粉丝哦~");
					}
				} else {
					adapter.addItems(datas);
					adapter.notifyDataSetChanged();
				}
				// Example with pageSize 20 and total 45: page 1 gives 20<45, so pageIndex becomes
				// 2; page 2 gives 40<45, so it becomes 3; page 3 gives 60≥45, so load-more stays
				// off. A cached reply never enables load-more.
				boolean canLoadMore = pageIndex*pageSize < total && !cached;
				listLayout.loadMoreFinish(false, canLoadMore);
				if(canLoadMore) {
					pageIndex++;
				}
			} else {
				// A failed later page changes nothing beyond load-more already being off. A failed
				// first page shows an error only when the list is empty: NetErr for ret -2,
				// LoadErr for anything else.
				if(pageIndex == 1) {
					if(adapter.getCount() == 0) {
						ContentStateType state = ret == -2 ? ContentStateType.NetErr : ContentStateType.LoadErr;
						showContentState(state, 0, null);
					}
				}
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Any exception here, including a failed cast, is printed and swallowed. Rows whose
			// data is not a UserBean are ignored.
			ListStateItem item = (ListStateItem) parent.getAdapter().getItem(
					position);
			if (item != null && item.data != null) {
				if (item.data instanceof UserBean) {
					UserBean artBean = (UserBean) item.data;
					ViewGT.openUserInfo(this.getController(), artBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
