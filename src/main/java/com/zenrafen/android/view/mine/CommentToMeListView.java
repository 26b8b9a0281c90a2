/*
 * Shows the comments and comment replies addressed to the user as a paged list, and opens the
 * commented article when a row is tapped. refreshData clears the comment count in MsgMgr, resets
 * pageNum to 1 and requests the first page. The overridden a(LoadMoreContainer) requests the
 * current pageNum through the same responseCallback. That callback replaces or appends the
 * adapter's rows depending on pageNum, and advances pageNum only while more rows remain. An
 * EventManager listener is registered in setupViews and removed in onDetachedFromWindow; it
 * redraws rows on event 12289 and, for comment-type messages, calls refreshLayout.g() on event
 * 12290.
 */
package com.zenrafen.android.view.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.cell.msg.CommentToMeCell;
import com.zenrafen.android.logic.MsgMgr;
import com.zenrafen.android.logic.api.API_Message;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.msg.MessageBaseBean;
import com.zenrafen.android.logic.bean.msg.MsgComment;
import com.zenrafen.android.logic.bean.msg.MsgCommentReply;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

@NBSInstrumented
public class CommentToMeListView extends BaseListView implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Created during field initialization with the view's context; setupViews links it back to
	 * this view and attaches it to listView.
	 */
	public CommentToMeAdapter adapter = new CommentToMeAdapter(getContext());

	public CommentToMeListView(Context context, ViewParam arg1) {
		super(context, arg1);
	}

	/**
	 * Kept in a field so that the instance passed to addListener in setupViews is the same one
	 * later passed to removeListener. An exception in either case is caught and ignored, so it
	 * does not propagate into EventManager.
	 */
	EventListener eventListener = new EventListener() {

		@Override
		public void onEvent(int event, int arg1, int arg2, Object obj) {
			switch (event) {
			case 12289:
				try {
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
				break;
			case 12290:
				try {
					// 文评论
					MessageBaseBean mbb = (MessageBaseBean) obj;
					// Only COMMENT and COMMENT_REPLY messages reach the refresh-layout call. A
					// payload that is not a MessageBaseBean throws ClassCastException, which the
					// catch ignores.
					if ("COMMENT".equals(mbb.type) || ("COMMENT_REPLY".equals(mbb.type))) {
						refreshLayout.g();
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	@Override
	protected void showContentState(ContentStateType arg0, int arg1, String arg2) {
		if (contentStateLayout != null) {
			// For Empty, the icon is always replaced, and message_comment_empty is used only when
			// the caller passed no text. Other states pass through unchanged.
			if (arg0 == ContentStateType.Empty) {
				arg2 = StringUtil.isEmpty(arg2) ? RT.getString(R.string.message_comment_empty) : arg2;
				arg1 = R.drawable.icon_comment_empty;
			}
			contentStateLayout.showState(arg0, arg1, arg2);
		}

	}

	@Override
	public String getViewName() {
		return CommentToMeListView.class.getSimpleName();
	}

	@Override
	public void onContentStateChanged(ContentStateType arg0, View arg1) {
		super.onContentStateChanged(arg0, arg1);
		// Any state other than Loading or Empty triggers a reload starting from page one.
		if (arg0 != ContentStateType.Loading && arg0 != ContentStateType.Empty) {
			refreshData();
		}
	}

	@Override
	public void a(LoadMoreContainer arg0) {
		// Uses pageNum as the last response left it, which already points past the last page
		// received.
		API_Message.getMessages(1, pageNum, pageSize, responseCallback, false, false);
	}

	@Override
	public void a(PtrFrameLayout arg0) {
		refreshData();
	}

	@Override
	public boolean a(PtrFrameLayout frame, View content, View header) {
		// Checks listView rather than the supplied content view.
		return PtrDefaultHandler.b(frame, listView, header);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		adapter.parentView = this;
		listView.setAdapter(adapter);
		refreshLayout.a(false);
		listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
		// message events, removed again when detached
		EventManager.getInstance().addListener(12289, eventListener);
		EventManager.getInstance().addListener(12290, eventListener);
		EventManager.getInstance().addListener(12291, eventListener);
		EventManager.getInstance().addListener(12292, eventListener);
	}

	/**
	 * Page number for the next request: refreshData resets it to 1, and responseCallback
	 * increments it only when load-more is enabled.
	 */
	int pageNum = 1;
	int pageSize = 20;

	@Override
	public void refreshData() {
		// Loading is shown only before the first load or while a state screen already covers the
		// list, so a refresh over existing rows keeps them visible.
		if (!isLoaded() || isContentStateVisible()) {
			showContentState(ContentStateType.Loading, 0, null);
		}
		try {
			MsgMgr.getInstance().clearCommentCount();
		} catch (Exception e) {
		}
		pageNum = 1;
		// The fifth argument is true only while isLoaded() is false.
		API_Message.getMessages(1, pageNum, pageSize, responseCallback, isLoaded() ? false : true, true);
		super.refreshData();
	}

	JSONResponse responseCallback = new JSONResponse() {
		@Override
		public void onResponse(JSONObject obj, int e, String msg, boolean cache) {
			// These calls run for every response, before the success check.
			onLoadFinished();
			refreshLayout.f();
			// 重置
			refreshLayout.a(false, false);
			try {
				if (obj != null && e == 0) {
					long total = 0;
					ArrayList<MessageBaseBean> list = new ArrayList<MessageBaseBean>();
					{
						// A missing data object or messages array yields total 0 and an empty list
						// rather than an error, and null array entries are skipped.
						JSONObject data = obj.optJSONObject("data");
						if (data != null) {
							total = data.optLong("total");
							JSONArray arr = data.optJSONArray("messages");
							if (arr != null) {
								for (int i = 0; i < arr.length(); i++) {
									JSONObject tmp = arr.optJSONObject(i);
									if (tmp != null) {
										list.add(MessageBaseBean.fromJson(tmp));
									}
								}
							}
						}
					}
					// 更新列表
					if (pageNum == 1) {
						// On page one, a non-empty result replaces all rows, while an empty result
						// shows the Empty state.
						if (list != null && list.size() > 0) {
							adapter.clearData();
							adapter.addData(list);
							adapter.notifyDataSetInvalidated();
						} else {
							showContentState(ContentStateType.Empty, 0, null);
						}
					} else {
						adapter.addData(list);
						adapter.notifyDataSetChanged();
					}
					// canLoadMore is false when the pages fetched cover total or the response came
					// from cache. Example: pageNum 2, pageSize 20, total 45 gives 40 < 45 with a
					// fresh response, so load-more stays on and pageNum becomes 3.
					boolean canLoadMore = (pageNum * pageSize) >= total || cache ? false : true;
					refreshLayout.a(false, canLoadMore);
					if (canLoadMore) {
						pageNum++;
					}
				} else {
					if (pageNum == 1 && adapter.getCount() == 0) {
						// The error state appears only while nothing is listed yet: -2 maps to
						// NetErr and any other failure code to LoadErr. A failed later page leaves
						// the current rows untouched.
						ContentStateType type = e == -2 ? ContentStateType.NetErr : ContentStateType.LoadErr;
						showContentState(type, 0, null);
					}
				}
			} catch (Exception e1) {
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes all four registrations made in setupViews, using the same listener instance.
		EventManager.getInstance().removeListener(12289, eventListener);
		EventManager.getInstance().removeListener(12290, eventListener);
		EventManager.getInstance().removeListener(12291, eventListener);
		EventManager.getInstance().removeListener(12292, eventListener);
	}

	/**
	 * Reuses a recycled row when one is given and otherwise creates a CommentToMeCell. The row is
	 * bound only if it implements ListCell, receiving the item, its position and this adapter.
	 */
	public class CommentToMeAdapter extends RDBaseAdapter<MessageBaseBean> {

		public CommentToMeAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new CommentToMeCell(context);
			}
			if (convertView instanceof ListCell) {
				((ListCell) convertView).setData(getItem(position), position, this);
			}
			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws current rows on resume without refetching; nothing happens while the list is
		// empty.
		if (adapter != null && adapter.getCount() > 0) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public Object getTag() {
		return getViewName();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		v.getId();
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		try {
			MessageBaseBean mbb = (MessageBaseBean) parent.getAdapter().getItem(position);
			if (mbb != null) {
				ArticleBean articleBean = null;
				// The article comes from the comment of a MsgComment or MsgCommentReply; any other
				// message type leaves articleBean null when it reaches ViewGT.openArticle.
				if (mbb instanceof MsgComment) {
					articleBean = ((MsgComment) mbb).comment.article;
				} else if (mbb instanceof MsgCommentReply) {
					articleBean = ((MsgCommentReply) mbb).comment.article;
				}
				ViewGT.openArticle(getController(), articleBean);
				if (view != null) {
					// Hides the row's tab_tip marker if it is showing.
					View point = view.findViewById(R.id.tab_tip);
					if (point != null && point.getVisibility() == View.VISIBLE) {
						point.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
		}
		// Placed after the try, so enter and exit stay paired even when the body throws.
		NBSEventTraceEngine.onItemClickExit();
	}
}
