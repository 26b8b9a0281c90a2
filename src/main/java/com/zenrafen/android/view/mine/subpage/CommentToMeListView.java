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

/**
 * List of comments addressed to the user. Pages are fetched 20 at a time; page is the next page to
 * request, and only the response callback moves it forward.
 */
public class CommentToMeListView extends BaseListView implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    public CommentToMeListView$CommentToMeAdapter adapter = new CommentToMeListView$CommentToMeAdapter(this, getContext());
    EventListener eventListener = new CommentToMeListView$1(this);
    /**
     * Reset to 1 by loadData; raised by the callback only while the server reports more items.
     */
    int page = 1;

    int pageSize = 20;

    public CommentToMeListView(Context context, ViewParam params) {
        super(context, params);
    }

    JSONResponse responseCallback = new CommentToMeListView$2(this);

    @Override
    public String getViewName() {
        return "CommentToMeListView";
    }

    @Override
    protected void showContentState(ContentStateType state, int errCode, String errMsg) {
        if (contentStateLayout != null) {
            if (StringUtil.isEmpty(errMsg) && state == ContentStateType.Empty) {
                errMsg = RT.getString(2131427378);
            }
            super.showContentState(state, errCode, errMsg);
        }
    }

    @Override
    public void onContentStateChanged(ContentStateType state, View strategyView) {
        super.onContentStateChanged(state, strategyView);
        if (state != ContentStateType.Loading && state != ContentStateType.Empty)
            loadData();
    }

    // 加载更多
    @Override
    public void onLoadMore(LoadMoreContainer frame) {
        // Automatic load-more is turned off in init, so this runs only when the container asks for
        // more. It reuses the current page, which the last successful response already advanced.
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
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void init() {
        super.init();
        adapter.clickListener = this;
        listView.setAdapter(adapter);
        listLayout.setAutoLoadMore(false);
        listView.setOnItemClickListener(new OnItemClickProxy(this));

        // The same four event codes are removed in onDetachedFromWindow. Keep both lists in step,
        // or the global EventManager keeps a reference to this view.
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
        if (!isLoaded() || isContentStateShown()) {
            showContentState(ContentStateType.Loading, 0, null);
        }

        // Resetting to page 1 makes the callback replace the adapter contents instead of
        // appending.
        page = 1;
        API_Message.getList(1, page, pageSize,
                responseCallback, !isLoaded() ? true : false, true);
        super.loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return so cells rebind against the current message state.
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
            MessageBaseBean msg = (MessageBaseBean) parent
                    .getAdapter().getItem(position);
            if (msg != null) {
                ArticleBean article = null;
                if (msg instanceof MsgComment) {
                    MsgComment m = (MsgComment) msg;
                    article = m.comment.article;
                } else if (msg instanceof MsgCommentReply) {
                    MsgCommentReply mcr = (MsgCommentReply) msg;
                    article = mcr.comment.article;
                }
                ViewGT.openArticleDetails(getController(),
                        article);
                // The message is removed and the unread marker in the tapped row is hidden
                // directly, so the row updates without rebinding. Any exception thrown along the
                // way is swallowed.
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
}
