/*
 * Shows a paged list of elite comments in which the first comment of each day is preceded by a
 * date row. loadData and pull-to-refresh fetch page 1 through API_Comment.getEliteComments,
 * onLoadMore fetches the page held in pageIndex, and responseCallback handles both by passing the
 * parsed page to updateList. updateList keeps every loaded comment in comments and rebuilds all
 * adapter rows from that list on each response. The adapter builds a date cell or a comment cell
 * from each row's viewType, and comment cells report reply and comment taps to btnClickListener.
 */
package com.zenrafen.android.view.comment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.cell.EliteCommentCell;
import com.zenrafen.android.cell.EliteCommentDateCell;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Comment;
import com.zenrafen.android.logic.bean.CommentBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.TimeUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

@NBSInstrumented
public class CommentEliteListView extends BaseListView implements AdapterView.OnItemClickListener {
    /**
     * Rows are ListStateItem wrappers whose viewType picks the cell type; updateList is the only
     * place that fills them.
     */
    EliteCommentAdapter adapter = new EliteCommentAdapter(getContext());
    /**
     * Every comment loaded since the last page-1 response, in order; updateList rebuilds all rows
     * from this whole list.
     */
    ArrayList<CommentBean> comments;
    /**
     * pageIndex is the next page to request: loadData resets it to 1, and only a response that
     * reports more data raises it.
     */
    int pageIndex = 1, pageSize = 20;
    boolean hasMore = false;
    JSONResponse responseCallback = new JSONResponse() {
        @Override
        public void onResponse(JSONObject o, int errCode, final String errString, boolean cache) {
            hideContentState();
            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false, false);
            if (o != null && errCode == 0) {
                JSONObject data = o.optJSONObject("data");
                long total = data.optLong("total");
                ArrayList<CommentBean> list = CommentBean.parseList(data.optJSONArray("comments"));
                hasMore = false;
                // More pages exist while the rows requested so far are fewer than total, and a
                // cached response never turns load-more on. With pageSize 20 and total 45, page 1
                // gives 20 < 45, page 2 gives 40 < 45, and page 3 gives 60 < 45, which is false,
                // so loading stops after page 3.
                hasMore = (pageIndex * pageSize < total) ? !cache : false;
                // An empty first page shows the Empty state instead of rows; an empty later page
                // still goes through updateList, which rebuilds the same rows.
                if (pageIndex == 1) {
                    if (list != null && list.size() > 0) {
                        updateList(list);
                    } else {
                        showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
                    }
                } else {
                    updateList(list);
                }
                listLayout.loadMoreFinish(false, hasMore);
                // Advancing only here means a failed or final request leaves pageIndex on the page
                // to ask for next.
                if (hasMore) {
                    pageIndex++;
                }
            } else {
                // The error state replaces the list only when nothing is shown yet, so a failed
                // refresh keeps the existing rows visible.
                if (pageIndex == 1 && adapter.getCount() == 0) {
                    // -2 is a network error
                    ContentStateLayout.ContentStateType type = (errCode == -2 ? ContentStateLayout.ContentStateType.NetErr
                            : ContentStateLayout.ContentStateType.LoadErr);
                    showContentState(type, 0, null);
                }
                // A failed load-more keeps load-more available so the same page can be retried.
                if (pageIndex > 1) {
                    listLayout.loadMoreFinish(false, hasMore);
                }
            }
        }
    };

    public CommentEliteListView(Context context, ViewParam tabParam) {
        super(context, tabParam);
    }

    /**
     * On page 1 the list restarts from this page; on later pages the new page is appended. In both
     * cases the adapter is emptied and every row is rebuilt from comments, so each day gets only
     * one date row across all pages.
     */
    private void updateList(ArrayList<CommentBean> list) {
        if (pageIndex == 1) {
            if (comments != null) {
                comments.clear();
            } else {
                comments = new ArrayList<>();
            }
            adapter.clearItems();
        } else {
            if (comments == null) {
                comments = new ArrayList<>();
            }
            adapter.clearItems();
        }
        comments.addAll(list);
        // dates holds the yyyyMMdd keys that already have a date row; headers collects the rows in
        // display order.
        ArrayList<String> dates = new ArrayList<>();
        ArrayList<ListStateItem<Object>> headers = new ArrayList<>();

        for (int i = 0; i < comments.size(); i++) {
            CommentBean obj = comments.get(i);
            if (obj != null) {
                String timeStr = "";
                try {
                    // If formatting fails the key stays empty, so all such comments share one date
                    // row.
                    timeStr = TimeUtil.format(new Date(comments.get(i).createTime), "yyyyMMdd");
                } catch (ParseException ignored) {
                }
                // a date row precedes the first comment of each day
                if (!dates.contains(timeStr)) {
                    dates.add(timeStr);
                    // data[0] holds the short label and data[1] the long one; both stay null if
                    // formatting throws.
                    String data[] = new String[2];
                    try {
                        String shortTime, longTime;
                        // Dates in the current year use the pattern M.d without the year; older
                        // dates use yy.M.d.
                        if (TimeUtil.isThisYear(comments.get(i).createTime)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("M.d");
                            shortTime = sdf.format(new Date(comments.get(i).createTime));
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("yy.M.d");
                            shortTime = sdf.format(new Date(comments.get(i).createTime));
                        }
                        longTime = TimeUtil.formatTime(comments.get(i).createTime);
                        data[0] = shortTime;
                        data[1] = longTime;
                    } catch (Exception e) {
                    }
                    ListStateItem<Object> as = new ListStateItem<Object>(data);
                    as.viewType = EliteCommentAdapter.EliteCommentItemType.DATE.ordinal();
                    headers.add(as);
                }
                ListStateItem<Object> as = new ListStateItem<Object>(obj);
                as.viewType = EliteCommentAdapter.EliteCommentItemType.COMMENT.ordinal();
                headers.add(as);
            }
        }
        adapter.addItems(headers);
        // A first page replaces the whole data set, so it invalidates; later pages only signal a
        // change.
        if (pageIndex == 1) {
            adapter.notifyDataSetInvalidated();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        getController().register(this, 0);
        setBackgroundResource(R.color.view_background);
        listView.setBackgroundColor(getResources().getColor(R.color.full_transparent));
        // Item clicks reach this view's onItemClick through UiUtil.OnItemClickProxy.
        listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
        adapter.parentView = this;
        listView.setAdapter(adapter);
        listLayout.loadMoreFinish(false, false);
        listLayout.setAutoLoadMore(false);
    }

    CommentBtnClickListener btnClickListener = new CommentBtnClickListener() {
        @Override
        public void onReplyClick(CommentBean objs) {
            // isFastClick drops rapid repeat taps; the publish screen opens only when requireLogin
            // returns true, with the comment's article and the comment itself as reply target.
            if (ClickUtil.isFastClick()) {
                return;
            }
            UserMgr userMgr = UserMgr.getInstance();
            if (UserMgr.requireLogin(getContext(), null)) {
                ViewGT.openCommentPublish(getController(), objs.article, objs);
            }
        }

        @Override
        public void onCommentClick(CommentBean objs) {
            // The flag is set and cleared around openCommentTalk, so it blocks only a call that
            // arrives here again while that call is running.
            if (!isRequesting) {
                isRequesting = true;
                ViewGT.openCommentTalk(getController(), objs);
                isRequesting = false;
            }
        }
    };
    boolean isRequesting = false;

    @Override
    public void loadData() {
        // Loading is shown only on the first load or while the list is empty; a refresh over
        // existing rows keeps them visible.
        if (!isLoaded() || adapter.getCount() == 0) {
            showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
        }
        // Assigned here so that comment cells created after the first load receive this listener
        // in getView.
        adapter.btnClickListener = btnClickListener;
        // Each loadData call restarts from page 1; the two trailing flags differ from the ones
        // onLoadMore passes.
        pageIndex = 1;
        API_Comment.getEliteComments(pageIndex, pageSize, responseCallback, (!isLoaded()), true);
        super.loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return super.checkCanDoRefresh(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        loadData();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Requests pageIndex, which the last successful response has already advanced.
        API_Comment.getEliteComments(pageIndex, pageSize, responseCallback, false, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The trace enter and exit calls bracket the handler; the try block swallows any exception
        // so that the exit call still runs.
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        try {
            ListStateItem<?> as = (ListStateItem<?>) parent.getAdapter().getItem(position);
            // Date rows hold a String array, so only comment rows open an article, and only when
            // the comment carries one.
            if (as != null && as.data != null && as.data instanceof CommentBean) {
                CommentBean obj = (CommentBean) as.data;
                if (obj.article != null) {
                    ViewGT.openArticleDetails(getController(), obj.article);
                }
            }
        } catch (Exception ignored) {
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    public static class EliteCommentAdapter extends RDBaseAdapter<ListStateItem<Object>> {
        CommentBtnClickListener btnClickListener;

        public EliteCommentAdapter(Context context) {
            super(context);
        }

        @Override
        public int getViewTypeCount() {
            // One view type per enum constant, so a recycled contentView always comes from a row
            // of the same type.
            return EliteCommentItemType.values().length;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // A new cell is built only when no recycled view is given; bindItem runs on every call.
            if (contentView == null) {
                // A row whose item is null gets type 0, which is DATE.
                int type = getItemViewType(position);
                EliteCommentItemType key = EliteCommentItemType.values()[type];
                switch (key) {
                    case DATE:
                        contentView = new EliteCommentDateCell(context);
                        break;
                    case COMMENT:
                        try {
                            // The listener is attached only when the cell is created, so a
                            // recycled comment cell keeps the listener it was built with.
                            contentView = new EliteCommentCell(context);
                            ((EliteCommentCell) contentView).setBtnClickListener(btnClickListener);
                        } catch (Exception e) {
                            // If building the comment cell fails, getView returns null for that
                            // row.
                            e.printStackTrace();
                            contentView = null;
                        }
                        break;
                }

            }
            try {
                // Both cell types are bound through ListCell, with the ListStateItem row itself as
                // the data.
                if (contentView instanceof ListCell) {
                    ((ListCell) contentView).bindItem(getItem(position), position, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return contentView;
        }

        @Override
        public int getItemViewType(int position) {
            ListStateItem<?> item = (ListStateItem<?>) getItem(position);
            int type = 0;
            if (item != null) {
                type = item.viewType;
            }
            return type;
        }

        public enum EliteCommentItemType {
            DATE, COMMENT, EliteCommentItemType
        }

    }
}
