/*
 * Shows a paged list of the current user's fans. Refresh and first load call loadData, which
 * resets pageIndex to 1; load-more fetches the current pageIndex. Both share responseCallback,
 * which replaces the list on page 1, appends on later pages and advances pageIndex. An event
 * listener, added in initViews and removed on detach, reloads the list or updates one row. Tapping
 * a row opens that user's info.
 */
package com.zenrafen.android.view.User;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.cell.UserBaseCell;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class MyFansUserListView extends BaseListView implements
		AdapterView.OnItemClickListener {

	MyAdapter adapter = new MyAdapter(this, this.getContext());

	EventListener eventListener = new EventListener() {

		@Override
		public void onEvent(int eventId, int arg1, int arg2, Object arg3) {
			switch (eventId) {

			// Ignores the event unless arg3 is a UserBean; an arg1 of 1 reloads from page 1, any
			// other value patches only the matching row.
			case 8198:
				if (arg3 == null || !(arg3 instanceof UserBean))
					return;

				// 如果arg1为1，表示关注了，则刷新列表
				if (arg1 == 1) {
					// 刷新列表
					loadData();
				} else {
					try {
						// 刷新ui
						UserBean user = (UserBean) arg3;
						if (adapter != null && adapter.getCount() > 0) {
							ListStateItem item = new ListStateItem(user);

							// The adapter is redrawn only when updateItem reports a change, so an
							// event for a user not in the list costs no redraw.
							if (adapter.updateItem(item)) {
								adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			default:
				break;
			}
		}
	};

	/**
	 * Holds the next page to request; it is advanced only after a fresh response shows more data
	 * exists.
	 */
	int pageIndex = 1;
	int pageSize = 20;
	JSONResponse responseCallback = new JSONResponse() {

		@Override
		public void onResponse(final JSONObject json, final int errCode,
				final String errMsg, final boolean cached) {
			hideContentState();
			listLayout.refreshComplete();

			// Load-more stays off on failure; a successful response sets it again at the end.
			listLayout.loadMoreFinish(false, false);

			if (json != null && errCode == 0) {
				ArrayList<ListStateItem> items = new ArrayList<ListStateItem>();

				// 解析json
				JSONObject data = json.optJSONObject("data");
				int total = data.optInt("total");

				// Cached responses leave the stored fan count alone, so only server data changes
				// it.
				if (!cached) {
					UserMgr.getInstance().getUser().fanCount = total;
					// 通知更新粉丝数
					EventManager.getInstance().sendEvent(4099, 0, 0, null);
				}

				ArrayList<UserBean> list = UserBean.parseList(data
						.optJSONArray("list"));

				if (list != null && list.size() > 0) {
					for (UserBean item : list) {
						items.add(new ListStateItem(item));
					}
				}

				// 显示列表
				if (pageIndex == 1) {
					if (items != null && items.size() > 0) {
						adapter.clearItems();
						adapter.addItems(items);
						adapter.notifyDataSetInvalidated();
					} else {
						// 显示空页面
						String msg = "努力发帖成为大神才有粉丝哦~";
						showContentState(ContentStateType.Empty,
								0, msg);
					}
				} else {

					adapter.addItems(items);
					adapter.notifyDataSetChanged();
				}

				// With pageSize 20 and total 45: page 1 gives 20 < 45, so pageIndex becomes 2;
				// page 2 gives 40 < 45, so 3; page 3 gives 60 < 45, false, so load-more stops. A
				// cached response never enables it.
				boolean hasNext = pageIndex * pageSize < total && !cached;
				listLayout.loadMoreFinish(false, hasNext);
				if (hasNext) {
					pageIndex++;
				}
			} else {
				// Errors replace the screen only when nothing is shown yet; otherwise the loaded
				// rows stay.
				if (pageIndex == 1 && adapter.getCount() == 0) {
					ContentStateType stateType = ContentStateType.LoadErr;
					// errCode -2 selects the network-error state; any other failure shows the
					// load-error state.
					if (errCode == -2)
						stateType = ContentStateType.NetErr;
					showContentState(stateType, 0, null);
				}
			}
		}
	};

	public MyFansUserListView(final Context context, final ViewParam p) {
		super(context, p);
	}

	@Override
	public String getViewName() {
		return "MyFansUserListView";
	}

	@Override
	public void onLoadMore(final LoadMoreContainer loadMoreContainer) {
		// Uses pageIndex as already advanced by the previous response.
		API_User.fetchFanList(UserMgr.getInstance().getUser(), pageIndex,
				pageSize, this.responseCallback, false, false);
	}

	@Override
	public void onRefreshBegin(final PtrFrameLayout frame) {

		loadData();
	}

	@Override
	public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content,
			final View header) {
		return super.checkCanDoRefresh(frame, content, header);
	}

	@Override
	public void initViews() {
		super.initViews();
		setBackgroundResource(R.color.bg_page);
		this.listView.setOnItemClickListener(new OnItemClickProxy(this));
		this.listView.setAdapter(this.adapter);
		this.listLayout.loadMoreFinish(false, false);

		// Registered here and removed in onDetachedFromWindow, so the listener lives only while
		// the view is attached.
		EventManager.getInstance().addListener(8198, this.eventListener);
	}

	@Override
	public void loadData() {
		// A refresh of a populated list keeps its rows visible; the loading state appears only on
		// first load or over an empty or error state.
		if (!isLoaded() || isContentStateShown()) {
			showContentState(
					ContentStateType.Loading, 0, null);
		}
		// Reset before the request so the callback treats the reply as page 1 and replaces the
		// list.
		pageIndex = 1;
		// 首次加载时先读取缓存
		API_User.fetchFanList(UserMgr.getInstance().getUser(), 1, pageSize,
				this.responseCallback, !this.isLoaded(), true);
		super.loadData();
	};

	@Override
	public void onHide() {
		super.onHide();
		// 通知更新粉丝数
		EventManager.getInstance().sendEvent(4099, 0, 0, null);
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventManager.getInstance().removeListener(8198, this.eventListener);
	}

	class MyAdapter extends RDBaseAdapter<ListStateItem> {

		final MyFansUserListView view;

		public MyAdapter(final MyFansUserListView v, final Context c) {
			super(c);
			this.view = v;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View view = convertView;
			// Reuses the recycled row when given; otherwise creates a UserBaseCell.
			if (view == null) {
				view = new UserBaseCell(this.context);
			}
			if (view instanceof ListCell) {
				((ListCell) view).bindItem(getItem(position), position, this);
			}
			return view;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Reads the item from the parent's adapter; any exception is swallowed, so a bad tap
			// does nothing.
			ListStateItem item = (ListStateItem) parent.getAdapter().getItem(
					position);
			if (item != null && item.data != null) {
				if (item.data instanceof UserBean) {
					UserBean user = (UserBean) item.data;
					ViewGT.openUserInfo(getController(), user);
				}
			}
		} catch (Exception e) {
		}
	}
}
