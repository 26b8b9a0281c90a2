/*
 * Shows a paged list of messages from API_Message.getList, called with first argument 2, and draws
 * each row with the inner PraiseToMeAdapter as a PraiseToMeCell. loadData marks praise messages
 * read through MsgMgr, resets to page 1 and requests data; onLoadMore requests pageIndex. Both
 * feed responseHandler, which parses data.messages into MessageBaseBeans, replaces or appends rows
 * and advances pageIndex only while more remain. A listener registered in init and removed on
 * detach redraws rows on 12289 and auto-refreshes on 12290 for ARTICLE_UP or COMMENT_UP payloads.
 * Tapping a row opens the related article and hides that row's unread marker.
 */
package com.zenrafen.android.view.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.cell.msg.PraiseToMeCell;
import com.zenrafen.android.logic.MsgMgr;
import com.zenrafen.android.logic.api.API_Message;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.msg.MessageBaseBean;
import com.zenrafen.android.logic.bean.msg.MsgArticleUp;
import com.zenrafen.android.logic.bean.msg.MsgCommentUp;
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

/**
 * @类名: PraiseToMeListView
 */
@NBSInstrumented
public class PraiseToMeListView extends BaseListView implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Public and shared by responseHandler, eventListener and onShow.
     */
    public PraiseToMeAdapter adapter = new PraiseToMeAdapter(getContext());

    /** 页面事件监听 */
    EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(int eventID, int event, int notifyCount, final Object data) {
            switch (eventID) {
                // A 12289 event redraws the current rows without fetching anything.
                case 12289: {
                    try {
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {}
                }
                    break;
                case 12290: {
                    try {
                        // A payload that is not a MessageBaseBean throws on the cast, and the
                        // catch below swallows it; only ARTICLE_UP and COMMENT_UP payloads trigger
                        // a refresh.
                        MessageBaseBean bean = (MessageBaseBean) data;
                        if (bean != null && ("ARTICLE_UP".equals(bean.type) || "COMMENT_UP".equals(bean.type))) {
                            listLayout.autoRefresh();
                        }
                    } catch (Exception e) {}
                }
                    break;
            }
        }
    };

    int pageIndex = 1;

    int pageSize = 20;

    JSONResponse responseHandler = new JSONResponse() {
        @Override
        public void onResponse(JSONObject root, int errno, String error, boolean fromCache) {
            // The indicators are stopped before parsing, so they end even if the try block below
            // throws.
            hideContentState();
            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false, false);
            try {
                if (root != null && errno == 0) {
                    ArrayList<MessageBaseBean> list = new ArrayList<MessageBaseBean>();
                    // total stays 0 when data is missing, which makes hasMore false.
                    long total = 0;
                    JSONObject data = root.optJSONObject("data");
                    if (data != null) {
                        total = data.optLong("total");
                        JSONArray arr = data.optJSONArray("messages");
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject o = arr.optJSONObject(i);
                                if (o != null) {
                                    // Each non-null entry is parsed with parseMessage; null
                                    // entries are skipped.
                                    MessageBaseBean bean = MessageBaseBean.parseMessage(o);
                                    list.add(bean);
                                }
                            }
                        }
                    }

                    // A non-empty page 1 replaces all rows; an empty page 1 shows the Empty state
                    // and keeps the current rows.
                    if (pageIndex == 1) {
                        if (list != null && list.size() > 0) {
                            adapter.clearItems();
                            adapter.addItems(list);
                            adapter.notifyDataSetInvalidated();
                        } else {
                            PraiseToMeListView.this.showContentState(ContentStateType.Empty, 0, null);
                        }
                    } else {
                        // Later pages are appended and notified even when the parsed list is
                        // empty.
                        adapter.addItems(list);
                        adapter.notifyDataSetChanged();
                    }
                    // Example: pageIndex 1, pageSize 20 and total 20 give 20 < 20, which is false,
                    // so load-more is turned off and pageIndex stays 1.
                    boolean hasMore = pageIndex * pageSize < total;
                    if (fromCache) {
                        hasMore = false;
                    }
                    listLayout.loadMoreFinish(false, hasMore);
                    if (hasMore) {
                        pageIndex += 1;
                    }
                } else {
                    // Errors are shown only when page 1 fails with no rows on screen; errno -2
                    // means NetErr, and anything else means LoadErr.
                    if (pageIndex == 1 && adapter.getCount() == 0) {
                        ContentStateType type = ContentStateType.LoadErr;
                        if (errno == -2) {
                            type = ContentStateType.NetErr;
                        }
                        PraiseToMeListView.this.showContentState(type, 0, null);
                    }
                }
            } catch (Exception e) {}
        }
    };

    /**
     * 
     * 构造方法
     * 
     * @param context
     * @param param
     */
    public PraiseToMeListView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "PraiseToMeListView";
    }

    @Override
    protected void showContentState(ContentStateType type, int errCode, String msg) {
        // An Empty state with no message gets the message_praise_empty string; other messages pass
        // through unchanged.
        if (contentStateLayout != null) {
            String tip = msg;
            if (StringUtil.isEmpty(msg) && type == ContentStateType.Empty) {
                tip = RT.getString(R.string.message_praise_empty);
            }
            super.showContentState(type, errCode, tip);
        }
    }

    @Override
    public void onContentStateChanged(ContentStateType type, View view) {
        super.onContentStateChanged(type, view);
        // Loading and Empty return at once; any other type reloads.
        if (type == ContentStateType.Loading || type == ContentStateType.Empty) {
            return;
        }
        loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Whether pulling is allowed is judged from listView.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A pull-to-refresh restarts from page 1.
        loadData();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Uses the same first argument, 2, as loadData(), so later pages come from the same list as
        // page 1.
        API_Message.getList(2, pageIndex, pageSize, responseHandler, false,
                false);
    }

    @Override
    public void init() {
        super.init();
        // The parent view is set before the adapter is attached.
        adapter.parentView = this;
        listView.setAdapter(adapter);
        // Load-more starts only through onLoadMore, never on its own.
        listLayout.setAutoLoadMore(false);
        listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
        // 添加页面事件监听
        EventManager.getInstance().addListener(12289, eventListener);
        EventManager.getInstance().addListener(12290, eventListener);
        EventManager.getInstance().addListener(12291, eventListener);
        EventManager.getInstance().addListener(12292, eventListener);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Rows are rebound each time the view is shown, without a network request, but only when
        // rows exist.
        if (adapter != null && adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadData() {
        if (!isLoaded() || isContentStateShown()) {
            this.showContentState(ContentStateType.Loading, 0, null);
        }
        try {
            // Praise messages are marked read before the request; a failure here is swallowed so
            // loading still goes ahead.
            MsgMgr.getInstance().markPraiseRead();
        } catch (Exception e) {}
        pageIndex = 1;
        // The fourth argument is true only before the first load; onLoadMore passes false for both
        // flags.
        API_Message.getList(2, pageIndex, pageSize, responseHandler,
                !isLoaded() ? true : false, true);
        super.loadData();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        try {
            // The article comes straight from a MsgArticleUp, or from the comment of a
            // MsgCommentUp.
            MessageBaseBean item = (MessageBaseBean) parent.getAdapter().getItem(position);
            if (item != null) {
                ArticleBean article = null;
                if (item instanceof MsgArticleUp) {
                    article = ((MsgArticleUp) item).article;
                } else if (item instanceof MsgCommentUp) {
                    article = ((MsgCommentUp) item).comment.article;
                }
                ViewGT.openArticleDetails(getController(), article);

                if (view != null) {
                    // Hides the unread_tip view on the clicked row at once, without waiting for a
                    // redraw.
                    View v = view.findViewById(R.id.unread_tip);
                    if (v != null && v.getVisibility() == View.VISIBLE) {
                        v.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {}
        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 移除页面事件监听
        EventManager.getInstance().removeListener(12289, eventListener);
        EventManager.getInstance().removeListener(12290, eventListener);
        EventManager.getInstance().removeListener(12291, eventListener);
        EventManager.getInstance().removeListener(12292, eventListener);
    }

    /**
     * Adapter over MessageBaseBean items; every row is a PraiseToMeCell.
     */
    public class PraiseToMeAdapter extends RDBaseAdapter<MessageBaseBean> {

        public PraiseToMeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and a new cell is built only when convertView is null.
            if (convertView == null) {
                convertView = new PraiseToMeCell(context);
            }
            // Binding passes the item, its position and this adapter to the cell.
            if (convertView instanceof ListCell) {
                ((ListCell) convertView).bindItem(getItem(position), position, PraiseToMeAdapter.this);
            }
            return convertView;
        }
    }
}
