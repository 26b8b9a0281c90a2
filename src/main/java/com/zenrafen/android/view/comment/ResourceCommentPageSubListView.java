/*
 * Shows the paged comments of one object, identified by objectType, objectKey and index, which
 * initViews copies from the ViewParam. loadData and pull-to-refresh request page 1 through
 * API_Comment.getComments, onLoadMore requests pageIndex, and responseCallback wraps each comment
 * JSON object as a TYPE_COMMENT row for ArticleDetailsAdapter. eventListener is registered for
 * event 8194 in initViews and removed in onDetachedFromWindow; it inserts a comment posted
 * elsewhere when that comment belongs to this object's article. initViews must run before
 * loadData, which reads the adapter and the object fields set there.
 */
package com.zenrafen.android.view.comment;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zenrafen.android.adapter.ArticleDetailsAdapter;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Comment;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.ViewGT;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.CodePullHandler;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class ResourceCommentPageSubListView extends BaseListView implements CodePullHandler {
    /**
     * pageIndex is the next page to request; loadData resets it to 1, and only a response that
     * reports more data advances it.
     */
    int pageIndex = 1, pageSize = 20;
    ArticleDetailsAdapter adapter;
    String objectKey;
    /**
     * Copied from viewParam in initViews; index also decides whether comments from events go to
     * the top or to the bottom.
     */
    int index;
    int objectType;
    EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(int eventCode, int msgId, int what, Object eventBusyData) {
            switch (eventCode) {
                // a new comment on some object; added when it belongs to this one
                case 8194:
                    try {
                        if (eventBusyData != null && eventBusyData instanceof CommentBean) {
                            CommentBean obj = (CommentBean) eventBusyData;
                            // Only objectType 1 is matched, and the comment's article id must
                            // equal objectKey; comments with no article or for any other object
                            // are ignored.
                            if (objectType == 1 && obj.article != null && !StringUtil.isEmpty(objectKey) && objectKey.equals(obj.article.articleId)) {
                                ListStateItem<Object> st = new ListStateItem<Object>(obj);
                                st.viewType = ArticleDetailsAdapter.ArticleDetailsItemType.TYPE_COMMENT.ordinal();
                                // With index 1 the new row goes first, otherwise last; it is
                                // written straight into adapter.getData() and shown by
                                // notifyDataSetChanged.
                                if (index == 1) {
                                    adapter.getData().add(0, st);
                                } else {
                                    adapter.getData().add(st);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            NBSEventTraceEngine.onItemClickExit();
        }
    };
    CommentBtnClickListener btnClickListener = new CommentBtnClickListener() {
        // Set and cleared around openCommentTalk, so it blocks only a call that arrives here again
        // while that call is running.
        boolean isClicking = false;
        @Override
        public void onReplyClick(CommentBean objs) {
            // The publish screen opens only when requireLogin returns true, with the comment's
            // article and the comment itself as reply target.
            UserMgr userMgr = UserMgr.getInstance();
            if (UserMgr.requireLogin(getContext(), null)) {
                ViewGT.openCommentPublish(getController(), objs.article, objs);
            }
        }

        @Override
        public void onCommentClick(CommentBean objs) {
            if (!isClicking) {
                isClicking = true;
                ViewGT.openCommentTalk(getController(), objs);
                isClicking = false;
            }
        }
    };
    JSONResponse responseCallback = new JSONResponse() {
        @Override
        public void onResponse(JSONObject o, int errCode, final String errString, boolean cache) {
            hideContentState();
            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false, false);
            try {
                if (o != null && errCode == 0) {
                    boolean hasMore = false;
                    ArrayList<ListStateItem<Object>> list = new ArrayList<ListStateItem<Object>>();
                    JSONObject data = o.optJSONObject("data");
                    // A missing data object yields no rows and no more pages, so a first page then
                    // shows Empty.
                    if (data != null) {
                        long total = data.optLong("total");
                        JSONArray comments = data.optJSONArray("comments");
                        if (comments != null) {
                            for (int i = 0; i < comments.length(); i++) {
                                JSONObject obj = comments.optJSONObject(i);
                                if (obj != null) {
                                    // Each non-null JSON object becomes a CommentBean row; null
                                    // entries are skipped.
                                    CommentBean comm = new CommentBean().fillFromJson(obj);
                                    ListStateItem<Object> st = new ListStateItem<Object>(comm);
                                    st.viewType = ArticleDetailsAdapter.ArticleDetailsItemType.TYPE_COMMENT.ordinal();
                                    list.add(st);
                                }
                            }
                        }
                        // More pages exist while pageIndex times pageSize is below total, and
                        // never for a cached response. With pageSize 20 and total 30, page 1 gives
                        // 20 < 30, so load-more stays on, and page 2 gives 40 < 30, which ends it.
                        hasMore = (pageIndex * pageSize < total) ? !cache : false;
                    }
                    // A non-empty first page replaces every row; an empty one shows Empty without
                    // clearing the adapter. Later pages are appended.
                    if (pageIndex == 1) {
                        if (list != null && list.size() > 0) {
                            adapter.clearItems();
                            adapter.addItems(list);
                            adapter.notifyDataSetInvalidated();
                        } else {
                            showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
                        }
                    } else {
                        adapter.addItems(list);
                        adapter.notifyDataSetChanged();
                    }
                    listLayout.loadMoreFinish(false, hasMore);
                    // pageIndex moves on only here, so onLoadMore asks for a new page only after a
                    // successful response that reported more data.
                    if (hasMore) {
                        pageIndex++;
                    }
                } else {
                    // The error state is shown only on page 1 with an empty list, so a failed
                    // refresh keeps the rows already shown.
                    if (pageIndex == 1 && adapter.getCount() == 0) {
                        // -2 is a network error
                        ContentStateLayout.ContentStateType type = (errCode == -2 ? ContentStateLayout.ContentStateType.NetErr
                                : ContentStateLayout.ContentStateType.LoadErr);
                        showContentState(type, 0, null);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    public ResourceCommentPageSubListView(Context context, ViewParam tabParam) {
        super(context, tabParam);
    }

    @Override
    public String getViewName() {
        return "ResourceCommentPageSubListView";
    }

    @Override
    public void onContentStateChanged(ContentStateLayout.ContentStateType type, View view) {
        super.onContentStateChanged(type, view);
        // Each change to any state other than Loading starts a fresh page-1 load through loadData.
        if (type == ContentStateLayout.ContentStateType.Loading) { } else{
            loadData();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // headerLayout is hidden, and a blank 30 dp header view is placed above the rows instead.
        headerLayout.setVisibility(View.GONE);
        adapter = new ArticleDetailsAdapter(getContext());
        adapter.parentView = this;
        adapter.setCommentBtnClickListener(btnClickListener);
        View view = new View(getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PhoneUtil.dip2px(30, getContext())));
        listView.addHeaderView(view);
        listView.setAdapter(adapter);
        listLayout.setAutoLoadMore(false);
        // This item listener only records the click with the trace engine; taps inside comment
        // cells go to btnClickListener.
        listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(itemClickListener));
        objectType = viewParam.objectType;
        objectKey = viewParam.type;
        index = viewParam.index;
        // Removed again in onDetachedFromWindow, so events stop reaching this view once it leaves
        // the window.
        EventManager.getInstance().addListener(8194, eventListener);
    }

    @Override
    public void loadData() {
        // Loading is shown only on the first load or while the list is empty, so a refresh over
        // existing rows keeps them visible.
        if (!isLoaded() || adapter.getCount() == 0) {
            showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
        }
        pageIndex = 1;
        // Restarts from page 1; the two trailing flags differ from the ones onLoadMore passes.
        API_Comment.getComments(objectType, objectKey, index, pageIndex, pageSize, responseCallback, (!isLoaded()), true);
        super.loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Whether pull-to-refresh may start is decided from listView rather than from the content
        // view passed in.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        loadData();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Uses pageIndex as advanced by the last successful response, with both flags false.
        API_Comment.getComments(objectType, objectKey, index, pageIndex, pageSize, responseCallback, false, false);
    }
    @Override
    public Object getTag() {
        // Returns the view name regardless of any tag that was set, so callers of getTag always
        // receive this view's name.
        return this.getViewName();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.getInstance().removeListener(8194, eventListener);
    }
}
