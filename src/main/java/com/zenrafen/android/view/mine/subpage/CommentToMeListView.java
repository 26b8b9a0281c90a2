/*
 * Shows a paged list of comment and comment-reply messages for the user, loaded with
 * API_Message.getList using type 1 and the page and pageSize fields. loadData resets page to 1 and
 * asks for the first page. onLoadMore asks for whatever page the field holds, and the shared
 * ListResponse either replaces the adapter's items (page 1) or appends to them, then advances page
 * while more remain. MessageEventListener is registered in init and removed in
 * onDetachedFromWindow; it redraws rows or starts a pull refresh when matching messages arrive.
 * Tapping a row opens the commented article and drops that message from MsgMgr.
 */
package com.zenrafen.android.view.mine.subpage;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.MsgMgr;
import com.zenrafen.android.logic.api.API_Message;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.msg.MessageBaseBean;
import com.zenrafen.android.logic.bean.msg.MsgComment;
import com.zenrafen.android.logic.bean.msg.MsgCommentReply;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;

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
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import android.view.ViewGroup;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.cell.msg.CommentToMeCell;
import org.lorralix.RDBaseAdapter;

public class CommentToMeListView extends BaseListView implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The adapter keeps a reference back to this view; init later sets its click listener.
     */
    public CommentToMeAdapter adapter = new CommentToMeAdapter(this, getContext());
    EventListener eventListener = new MessageEventListener(this);
    /**
     * The next page to request, counted from 1. loadData resets it, and only ListResponse advances
     * it, after a reply shows that more items remain.
     */
    int page = 1;

    int pageSize = 20;

    public CommentToMeListView(Context context, ViewParam params) {
        super(context, params);
    }

    /**
     * One callback serves both first-page loads and load-more, so it reads page when the reply
     * arrives to tell them apart.
     */
    JSONResponse responseCallback = new ListResponse(this);

    @Override
    public String getViewName() {
        return "CommentToMeListView";
    }

    @Override
    protected void showContentState(ContentStateType state, int errCode, String errMsg) {
        // With no state layout yet, the call does nothing, and the base method is not called
        // either.
        if (contentStateLayout != null) {
            if (StringUtil.isEmpty(errMsg) && state == ContentStateType.Empty) {
                // An Empty state with no message falls back to a string resource as its text.
                errMsg = RT.getString(2131427378);
            }
            super.showContentState(state, errCode, errMsg);
        }
    }

    @Override
    public void onContentStateChanged(ContentStateType state, View strategyView) {
        super.onContentStateChanged(state, strategyView);
        // Moving to any other state, such as NetErr or LoadErr, starts a fresh first-page load.
        if (state != ContentStateType.Loading && state != ContentStateType.Empty)
            loadData();
    }

    // 加载更多
    @Override
    public void onLoadMore(LoadMoreContainer frame) {
        // Keeps the current page instead of resetting it: once page 1 reports more items, this
        // asks for page 2. Both trailing flags are false here, while loadData passes its own
        // values.
        API_Message.getList(1, page, pageSize,
                responseCallback, false, false);
    }

    // 刷新列表
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                   View header) {
        // The check runs against listView rather than the content argument, so a refresh may start
        // only when the list cannot scroll further up.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void init() {
        super.init();
        adapter.clickListener = this;
        listView.setAdapter(adapter);
        listLayout.setAutoLoadMore(false);
        listView.setOnItemClickListener(new OnItemClickProxy(this));

        // All four codes share one listener that holds this view. The matching removals in
        // onDetachedFromWindow stop the singleton manager from keeping the view alive.
        EventManager.getInstance().addListener(
                12289,
                eventListener);
        EventManager.getInstance().addListener(
                12290,
                eventListener);
        EventManager.getInstance().addListener(
                12291,
                eventListener);
        EventManager.getInstance().addListener(
                12292, eventListener);
    }

    // 获取数据
    @Override
    public void loadData() {
        // The loading overlay shows only before the first load or while a state view is already
        // up; otherwise a refresh keeps the current rows visible.
        if (!isLoaded() || isContentStateShown()) {
            showContentState(ContentStateType.Loading, 0, null);
        }

        // Resetting first makes ListResponse treat the reply as a first page and replace the items
        // rather than append to them.
        page = 1;
        API_Message.getList(1, page, pageSize,
                responseCallback, !isLoaded() ? true : false, true);
        super.loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces visible rows to bind again, which runs getView and its MsgMgr removal; it is
        // skipped for an empty list.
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
        v.getId();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes exactly the four codes that init registered.
        EventManager.getInstance().removeListener(
                12289,
                eventListener);
        EventManager.getInstance().removeListener(
                12290,
                eventListener);
        EventManager.getInstance().removeListener(
                12291,
                eventListener);
        EventManager.getInstance().removeListener(
                12292,
                eventListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view,
                            int position, long id) {
        try {
            // Assumes every item is a MessageBaseBean; any exception in this handler, a failed
            // cast included, is swallowed.
            MessageBaseBean msg = (MessageBaseBean) parent
                    .getAdapter().getItem(position);
            if (msg != null) {
                ArticleBean article = null;
                // Only MsgComment and MsgCommentReply supply an article; for other subtypes
                // article stays null when passed to openArticleDetails.
                if (msg instanceof MsgComment) {
                    MsgComment m = (MsgComment) msg;
                    article = m.comment.article;
                } else if (msg instanceof MsgCommentReply) {
                    MsgCommentReply mcr = (MsgCommentReply) msg;
                    article = mcr.comment.article;
                }
                ViewGT.openArticleDetails(getController(),
                        article);
                // Removes the message and hides the row's unread_tip so the row reads as handled
                // at once, without waiting for a rebind.
                MsgMgr.getInstance().removeMessage(msg);
                if (view != null) {
                    View unreadflg = view.findViewById(R.id.unread_tip);
                    if (unreadflg != null
                            && unreadflg.getVisibility() == View.VISIBLE) {
                        unreadflg.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives all four registered codes, but the switch acts only on 12289 and 12290.
     */
    static class MessageEventListener implements EventListener {
    	final CommentToMeListView listView;

    	MessageEventListener(CommentToMeListView view) {
    		this.listView = view;
    	}

    	@Override
    	public void onEvent(int action, int subAction, int status, Object data) {
    		switch (action) {
    		case 12289:
    			try {
    				// Code 12289 only rebinds the visible rows.
    				this.listView.adapter.notifyDataSetChanged();
    			} catch (Exception e) {
    			}
    			break;
    		case 12290:
    			try {
    				MessageBaseBean msg = (MessageBaseBean) data;
    				// Only COMMENT and COMMENT_REPLY messages refresh this list; data that is null
    				// or not a MessageBaseBean throws, and the catch swallows it.
    				if ("COMMENT".equals(msg.type)
    						|| "COMMENT_REPLY".equals(msg.type)) {
    					// autoRefresh starts a pull refresh, which reaches onRefreshBegin and then
    					// loadData.
    					this.listView.listLayout.autoRefresh();
    				}
    			} catch (Exception e) {
    			}
    			break;
    		default:
    			break;
    		}

    	}
    }

    static class ListResponse   implements JSONResponse {
        final CommentToMeListView listView;

        ListResponse(CommentToMeListView view) {
            this.listView = view;
        }

        @Override
        public void onResponse(JSONObject response, int errCode, String errMsg, boolean beFromCache) {
            // Every reply, success or failure, first clears the overlay and ends any refresh or
            // load-more in progress; loadMoreFinish is called again below with the real hasMore.
            this.listView.hideContentState();
            this.listView.listLayout.refreshComplete();
            this.listView.listLayout.loadMoreFinish(false, false);

            try {
                if (response != null && errCode == 0) {
                    ArrayList<MessageBaseBean> home_list = new ArrayList();
                    long total = 0L;
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        total = data.optLong("total");
                        JSONArray messages = data.optJSONArray("messages");
                        if (messages != null) {
                            // Null entries are skipped; MessageBaseBean.parseMessage turns each
                            // object into a typed message.
                            for(int i = 0; i < messages.length(); ++i) {
                                JSONObject item = messages.optJSONObject(i);
                                if (item != null) {
                                    home_list.add(MessageBaseBean.parseMessage(item));
                                }
                            }
                        }
                    }

                    // An empty first page shows the Empty state and leaves the adapter's current
                    // items as they were.
                    if (listView.page == 1) {
                        if (home_list != null && home_list.size() > 0) {
                            listView.adapter.clearItems();
                            this.listView.adapter.addItems(home_list);
                            this.listView.adapter.notifyDataSetInvalidated();
                        } else {
                            this.listView.showContentState(ContentStateType.Empty, 0, null);
                        }
                    } else {
                        this.listView.adapter.addItems(home_list);
                        this.listView.adapter.notifyDataSetChanged();
                    }

                    // Example with pageSize 20 and total 45: page 1 gives 20 < 45, so page becomes
                    // 2; page 2 gives 40 < 45, so page becomes 3; page 3 gives 60 < 45, false, so
                    // loading stops. A cached reply never reports more.
                    boolean hasMore = this.listView.page * this.listView.pageSize < total;
                    hasMore = beFromCache ? false : hasMore;
                    this.listView.listLayout.loadMoreFinish(false, hasMore);

                    if (hasMore) {
                        this.listView.page += 1;
                    }
                } else if (listView.page == 1 && this.listView.adapter.getCount() == 0) {
                    this.listView.showContentState(
                            errCode == -2 ? ContentStateType.NetErr : ContentStateType.LoadErr, 0, (String)null);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Holds MessageBaseBean items and renders each row as a CommentToMeCell.
     */
    public static class CommentToMeAdapter extends RDBaseAdapter<MessageBaseBean> {
    final CommentToMeListView listView;

        public CommentToMeAdapter(CommentToMeListView view, Context context) {
            super(context);
            this.listView = view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled view is reused; a new cell is built only when none is supplied.
            if (convertView == null) {
                v = new CommentToMeCell(this.context);
            }

            if (v instanceof ListCell) {
                // The row is bound first, so its unread dot still shows the message as new.
                ((ListCell)v).bindItem(this.getItem(position), position, this);

                try {
                    // Binding a row removes its message from MsgMgr, so a message counts as handled
                    // once it is displayed. A failure here is ignored.
                    MsgMgr.getInstance().removeMessage(this.getItem(position));
                } catch (Exception e) {
                }
            }

            return v;
        }
    }
}
