/*
 * Pages system notifications from API_Message.getList into a list view. loadData resets pageIndex
 * to 1 and requests the first page, while onLoadMore requests whatever page pageIndex currently
 * names. Both requests report to responseHandler, which parses the response into beans. It
 * replaces the adapter contents for page 1 or appends them for later pages, then uses the reported
 * total to decide whether more pages exist and advance pageIndex. An EventManager listener
 * registered in initViews triggers an auto refresh when a system message event arrives. Tapping a
 * row opens its link.
 */
package com.zenrafen.android.view.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.cell.msg.MsgSysNotifyCell;
import com.zenrafen.android.logic.LinkScheme;
import com.zenrafen.android.logic.MsgMgr;
import com.zenrafen.android.logic.api.API_Message;
import com.zenrafen.android.logic.bean.msg.MessageBaseBean;
import com.zenrafen.android.logic.bean.msg.MsgSysMessage;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * List of system notifications, fetched 20 at a time with list type 3. It supports pull-to-refresh
 * and manual load-more; auto load-more is turned off in initViews.
 */
public class SystemNotifyListView extends BaseListView implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Reuses convertView when given and otherwise creates a MsgSysNotifyCell. Items are bound only
	 * when the row view is a ListCell.
	 */
	public class SysNotifyAdapter extends RDBaseAdapter<MessageBaseBean> {
		final SystemNotifyListView owner;

		public SysNotifyAdapter(SystemNotifyListView owner, Context context) {
			super(context);
			this.owner = owner;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new MsgSysNotifyCell(context);
			}
			if (convertView instanceof ListCell) {
				((ListCell) convertView).bindItem(getItem(position), position, this);
			}
			return convertView;
		}
	}

	SysNotifyAdapter adapter = new SysNotifyAdapter(this, getContext());

	EventListener eventListener = new EventListener() {

		@Override
		public void onEvent(int eventid, int arg1, int arg2, Object arg3) {
			switch (eventid) {
				// This is the same id that initViews registers and onDetachedFromWindow removes.
				// Only SYS_MESSAGE messages trigger a refresh, and a failed cast is swallowed.
				case 12290:
					try {
						MessageBaseBean message = (MessageBaseBean) arg3;
						if ("SYS_MESSAGE".equals(message.type)) {
							// Starts the pull-to-refresh animation and its reload. MsgMgr's
							// pending notifies are cleared 100 ms later on the list's handler.
							listLayout.autoRefresh();
							listLayout.postDelayed(new Runnable() {

								@Override
								public void run() {
									MsgMgr.getInstance().clearNotifies();
								}
							}, 100);
						}
					} catch (Exception e) {
					}
					break;
				default:
					break;
			}
		}

	};

	public SystemNotifyListView(Context context, ViewParam vp) {
		super(context, vp);

	}

	@Override
	public String getViewName() {
		return "SystemNotifyListView";
	}

	@Override
	protected void showContentState(ContentStateType type, int errCode, String errMsg) {
		if (contentStateLayout != null) {
			String middleMsg = errMsg;
			// An Empty state with no message gets the system-notify empty text. Other states pass
			// errMsg through unchanged, and nothing is shown at all while contentStateLayout is
			// null.
			if (StringUtil.isEmpty(errMsg) && type == ContentStateType.Empty) {
				middleMsg = RT.getString(R.string.emptylist_system_notify);
			}
			super.showContentState(type, errCode, middleMsg);
		}
	}

	@Override
	public void onContentStateChanged(ContentStateType type, View v) {
		super.onContentStateChanged(type, v);
		// For states other than Loading and Empty, this callback reloads from page 1. Excluding
		// Loading keeps loadData, which itself shows the Loading state, from re-entering here.
		if (type != ContentStateType.Loading && type != ContentStateType.Empty) {
			loadData();
		}
	}

	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		// Requests the page that responseHandler advanced to after the previous success. It reuses
		// the same handler, so the append branch applies because pageIndex is above 1.
		API_Message.getList(3, pageIndex, pageSize, ofCurrentLoad(responseHandler), false, false);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Pull-to-refresh may start only when the list can't scroll further up.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void initViews() {
		super.initViews();

		// 配置资源
		setBackgroundResource(R.drawable.bg_day);
		listView.setBackgroundResource(R.drawable.transparent);
		listView.setSelector(R.drawable.transparent);
		adapter.parentView = this;
		listView.setAdapter(adapter);
		listLayout.setAutoLoadMore(false);
		listView.setOnItemClickListener(this);
		listLayout.setPullHandler(this);
		// Registers for the same event id that onDetachedFromWindow removes. The listener is added
		// on every initViews call.
		EventManager.getInstance().addListener(12290, eventListener);
	}

	@Override
	public void loadData() {
		// Only the first load, or a reload while an empty or error state is showing, gets the
		// Loading overlay. Refreshing a populated list keeps its rows visible.
		if (!isLoaded() || isContentStateShown()) { // loading cell还原
			showContentState(ContentStateType.Loading, 0, null);
		}
		beginLoad();
		// Must be reset before the request, because responseHandler picks replace or append from
		// pageIndex.
		pageIndex = 1;
		API_Message.getList(3, pageIndex, pageSize, responseHandler, !(isLoaded()), true);
		super.loadData();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_back_btn:
				break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in initViews, so the listener stops firing once the view is
		// detached.
		EventManager.getInstance().removeListener(12290, eventListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rapid repeat taps are dropped. Only MsgSysMessage rows with a non-empty linkUrl open
		// anything, and any exception is swallowed.
		if (!ClickUtil.isFastClick()) {
			try {
				MessageBaseBean clickBean = ((MessageBaseBean) parent.getAdapter().getItem(position));
				if (clickBean != null && clickBean instanceof MsgSysMessage) {
					MsgSysMessage message = (MsgSysMessage) clickBean;
					if (!StringUtil.isEmpty(message.linkUrl)) {
						LinkScheme.open(getContext(), message.linkUrl, true);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * One-based index of the next page to request. loadData sets it to 1, and responseHandler
	 * increments it only when more pages remain.
	 */
	int pageIndex = 1;
	int pageSize = 20;

	JSONResponse responseHandler = new JSONResponse() {

		@Override
		public void onResponse(JSONObject jsonData, int errCode, String errMsg, boolean isCache) {
			// Both the refresh and load-more indicators are stopped before parsing, so they end
			// even on error or a parse exception.
			hideContentState();
			listLayout.refreshComplete();
			listLayout.loadMoreFinish(false, false);
			try {
				if (jsonData != null && errCode == 0) {
					ArrayList<MessageBaseBean> messageBeans = new ArrayList<MessageBaseBean>();
					long total = 0;
					// Expects data.total and data.messages. A missing object or array yields an
					// empty bean list with total 0, which on page 1 shows the Empty state.
					JSONObject messageObj = jsonData.optJSONObject("data");
					if (messageObj != null) {
						total = messageObj.optLong("total");
						JSONArray messageArray = messageObj.optJSONArray("messages");
						if (messageArray != null) {
							for (int i = 0; i < messageArray.length(); i++) {
								JSONObject sysObject = messageArray.optJSONObject(i);
								if (sysObject != null) {
									MessageBaseBean messageBean = MessageBaseBean.parseMessage(sysObject);
									messageBeans.add(messageBean);
								}
							}
						}
					}

					// A non-empty first page replaces all rows. An empty first page shows the
					// Empty state instead of clearing existing rows.
					if (pageIndex == 1) {
						if (messageBeans != null && messageBeans.size() > 0) {
							adapter.clearItems();
							adapter.addItems(messageBeans);
							adapter.notifyDataSetInvalidated();
						} else {
							// 显示默认空页面
							showContentState(ContentStateType.Empty, 0, null);
						}
						// add data
					} else {
						adapter.addItems(messageBeans);
						adapter.notifyDataSetChanged();
					}
					boolean hasMore = true;
					// Example with total 45 and pageSize 20: page 1 gives 20 < 45, so pageIndex
					// becomes 2. Page 2 gives 40 < 45, so pageIndex becomes 3. Page 3 gives 60 ≥
					// 45, so loading stops. A cached response never enables more pages.
					if (pageIndex * pageSize >= total || isCache) {
						hasMore = false;
					}
					listLayout.loadMoreFinish(false, hasMore);
					if (hasMore) {
						pageIndex++;
					}
				} else {
					// A failure shows an error state only on page 1 with no rows loaded. errCode
					// -2 maps to NetErr and anything else to LoadErr. Later-page failures leave
					// the list as it is.
					if (pageIndex == 1) {
						if (adapter.getCount() == 0) {
							ContentStateType errcode = ContentStateType.LoadErr;
							if (errCode == -2) {
								errcode = ContentStateType.NetErr;
							}
							showContentState(errcode, 0, null);
						}
					}

				}
			} catch (Exception e) {
			}
		}
	};

}
