/*
 * Lists the user's subscriptions page by page, opens a tapped item through ResourceAdapter, and
 * opens the trade record from a title-bar button. loadData resets pageNum to 1 and requests page
 * one. onLoadMore requests the current pageNum through the same responseCallback, which replaces
 * or appends rows and advances pageNum only while more pages remain. Content-state changes other
 * than Loading and Empty call loadData again, and payCallback triggers listLayout.autoRefresh when
 * a pay result reports price 0.
 */
package com.zenrafen.android.view.mine;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.cell.album.MySubscribeAlbumCell;
import com.zenrafen.android.logic.api.Api_Subscibe;
import com.zenrafen.android.logic.bean.LocalPayinfoBean;
import com.zenrafen.android.logic.bean.SubscribeBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

@NBSInstrumented
public class MyComicListView extends BaseListView implements View.OnClickListener, AdapterView.OnItemClickListener {

	// 列表适配器
	MyComicAdapter adapter = new MyComicAdapter(getContext());
	// 当前页码
	int pageNum = 1;
	// 每页数量
	int pageSize = 20;
	/**
	 * Assigned in initViews, where it is set up as the trade-record button.
	 */
	TextView titlebarRightTv;

	public MyComicListView(Context context, ViewParam arg1) {
		super(context, arg1);
	}

	public LocalPayinfoBean.LocalPayCallback payCallback = new LocalPayinfoBean.LocalPayCallback() {
		
		@Override
		public void onPayResult(LocalPayinfoBean payResBean, int price) {
			// Only a price of 0 refreshes the list; any other price leaves it as it is.
			if (price == 0) {
				//订阅成功刷新
				listLayout.autoRefresh();
			}
		}
	};

	@Override
	protected void showContentState(ContentStateType arg0, int arg1, String arg2) {
		if (contentStateLayout != null) {
			// The default text applies only to Empty with no caller text. Unlike
			// CommentToMeListView, the icon is left to the caller and drawing goes through super.
			if (StringUtil.isEmpty(arg2) && arg0 == ContentStateType.Empty) {
				arg2 = RT.getString(R.string.my_comic_empty);
			}
			super.showContentState(arg0, arg1, arg2);
		}
	}

	@Override
	public String getViewName() {
		return MyComicListView.class.getSimpleName();
	}

	@Override
	public void onContentStateChanged(ContentStateType arg0, View arg1) {
		super.onContentStateChanged(arg0, arg1);
		// Every state except Loading and Empty starts a reload, and loadData itself shows
		// Loading.
		if (arg0 != ContentStateType.Loading && arg0 != ContentStateType.Empty) {
			loadData();
		}
	}

	@Override
	public void onLoadMore(LoadMoreContainer arg0) {
		// Uses pageNum as the last response left it, already pointing at the next page, with false
		// for both trailing flags.
		Api_Subscibe.getUserSubscibes(10, pageNum, pageSize, responseCallback, false, false);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout arg0) {
		loadData();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Checks listView rather than the supplied content view.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
	}

	@Override
	public void initViews() {
		super.initViews();
		titlebarRightTv = (TextView) findViewById(R.id.titlebar_right_tv);
		titlebarRightTv.setText("交易记录");
		// Converts 4dp to pixels for the current screen, while the text size below is given in dip
		// units directly.
		titlebarRightTv.setCompoundDrawablePadding(PhoneUtil.dip2px(4.0F, getContext()));
		titlebarRightTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_order_record, 0, 0, 0);
		titlebarRightTv.setTextColor(Color.WHITE);
		titlebarRightTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
		titlebarRightTv.setOnClickListener(this);
		titlebarRightTv.setVisibility(View.VISIBLE);
		adapter.parentView = this;
		listView.setAdapter(adapter);
		listLayout.setAutoLoadMore(false);
		listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
	}

	@Override
	public void loadData() {
		// Loading is shown only before the first load or while a state screen is already showing.
		if (!isLoaded() || isContentStateShown()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		pageNum = 1;
		// The fifth argument is true only while isLoaded() is false.
		Api_Subscibe.getUserSubscibes(10, pageNum, pageSize, responseCallback, isLoaded() ? false : true, true);
		super.loadData();
	}

	JSONResponse responseCallback = new JSONResponse() {
		@Override
		public void onResponse(JSONObject obj, int e, String msg, boolean cache) {
			// Runs first on every response, so any state screen is cleared and then shown again
			// below for an empty or failed first page.
			hideContentState();
			listLayout.refreshComplete();
			// 重置
			listLayout.loadMoreFinish(false, false);
			if (obj != null && e == 0) {
				JSONObject data = obj.optJSONObject("data");
				long total = data.optLong("total");
				ArrayList<SubscribeBean> list = SubscribeBean.parseList(data.optJSONArray("list"));
				// 更新列表
				if (pageNum == 1) {
					// Page one always clears rows before adding, so no stale items remain behind
					// the Empty state.
					adapter.clearItems();
					adapter.addItems(list);
					adapter.notifyDataSetInvalidated();
					if (list == null || list.size() == 0) {
						showContentState(ContentStateType.Empty, 0, null);
					}
				} else {
					adapter.addItems(list);
					adapter.notifyDataSetChanged();
				}
				// canLoadMore is false when the pages fetched cover total or the response came
				// from cache. Example: pageNum 1, pageSize 20, total 20 gives 20 >= 20, so
				// load-more turns off and pageNum stays 1.
				boolean canLoadMore = (pageNum * pageSize) >= total || cache ? false : true;
				listLayout.loadMoreFinish(false, canLoadMore);
				if (canLoadMore) {
					pageNum++;
				}
			} else {
				if (pageNum == 1 && adapter.getCount() == 0) {
					// -2 maps to NetErr and any other failure code to LoadErr, shown only while
					// the list is empty on page one.
					ContentStateType type = e == -2 ? ContentStateType.NetErr : ContentStateType.LoadErr;
					showContentState(type, 0, null);
				}
			}
		}
	};

	/**
	 * Reuses a recycled row or creates a MySubscribeAlbumCell, then binds it through
	 * ListCell.bindItem with the item, its position and this adapter.
	 */
	public class MyComicAdapter extends RDBaseAdapter<SubscribeBean> {

		public MyComicAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new MySubscribeAlbumCell(context);
			}
			if (convertView instanceof ListCell) {
				((ListCell) convertView).bindItem(getItem(position), position, this);
			}
			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// A fast repeat click returns early but still calls onClickEventExit first, so the trace
		// stays paired.
		if (ClickUtil.isFastClick()) {
			NBSEventTraceEngine.onClickEventExit();
			return;
		}
		int i = v.getId();
		if (i == R.id.titlebar_right_tv) {
			ViewGT.openTradeRecord(getController());
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		SubscribeBean sb = (SubscribeBean) parent.getAdapter().getItem(position);
		// Rows without a resource are ignored.
		if (sb != null && sb.resource != null) {
			ResourceAdapter.openItem(sb.resource, getController());
		}
		NBSEventTraceEngine.onItemClickExit();
	}

}
