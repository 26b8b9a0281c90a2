/*
 * Shows a paged list of recommended users, fetched by cursor through API_User and rendered by a
 * ResourceAdapter. Pull-to-refresh, initial loading and three event codes all go through loadData,
 * which clears the cursor so the shared response listener treats the reply as a first page and
 * replaces the rows. Load-more sends the stored cursor, and its reply appends rows. The listener
 * keeps that cursor in step with the userId of the last user received. Tapping a user row opens
 * that user's info.
 */
package com.zenrafen.android.view.User;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * 推荐关注用户列表
 *
 */
@NBSInstrumented
public class RecommendUserListView extends BaseListView implements AdapterView.OnItemClickListener {
    /**
     * The adapter is shared by the list view and the response listener: it is cleared and refilled
     * on a first page and only appended to on later pages.
     */
    ResourceAdapter adapter = new ResourceAdapter(getContext());

    public RecommendUserListView(Context context, ViewParam vp) {
        super(context, vp);
    }

    /**
     * This listener is registered for three codes in initViews and removed in
     * onDetachedFromWindow. Codes 4097 and 4098 reload from the first page. Code 8198 with
     * UserBean data only redraws the existing rows, and only when there are any; nothing is
     * refetched.
     */
    EventListener eventListener = new EventListener() {

        @Override
        public void onEvent(int code, int arg1, int arg2, Object data) {
            switch (code) {
                case 4097:
                case 4098:
                    loadData();
                    break;
                case 8198:
                    if (data != null && data instanceof UserBean) {
                        if (adapter != null && adapter.getCount() > 0) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * A null or empty cursor marks the next reply as a first page. Otherwise it holds the userId
     * of the last user in the latest non-cached page and is sent by onLoadMore.
     */
    String nextCursor = null;
    int pageSize = 20;
    JSONResponse responseListener = new JSONResponse() {

        @Override
        public void onResponse(JSONObject data, int errno, String info,
                               boolean isCache) {
            // Both indicators are stopped before the result is checked, so they also stop on
            // errors; the load-more state is set again further down on success.
            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false, false);
            if (data != null && errno == 0) {
                ArrayList<ListStateItem> list = new ArrayList<ListStateItem>();
                data = data.optJSONObject("data");
                int total = data.optInt("total");
                JSONArray array = data.optJSONArray("list");
                ArrayList<UserBean> listData = UserBean.parseList(array);
                String curCursor = null;
                if (listData != null && listData.size() > 0) {
                    // The cursor for the next request is the userId of the last user in this page.
                    UserBean userBean = listData.get(listData.size() - 1);
                    curCursor = userBean.userId;
                    list = ResourceAdapter.buildListItems(listData, null,
                            RecommendUserListView.this);
                }
                // A cached first page fills the list but leaves the cursor empty, so hasMore stays
                // false until the network reply stores a cursor.
                if (StringUtil.isEmpty(nextCursor)) {
                    if (list != null && list.size() > 0) {
                        if (!isCache) {
                            nextCursor = curCursor;
                        }
                        adapter.clearItems();
                        adapter.addItems(list);
                        adapter.notifyDataSetInvalidated();
                        hideContentState();
                    } else {
                        // An empty first page shows the Empty state instead of rows.
                        showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
                    }
                } else {
                    // On a later page that comes back empty, curCursor stays null, so the cursor
                    // is cleared and hasMore below turns false. This ends paging.
                    nextCursor = curCursor;
                    adapter.addItems(list);
                    adapter.notifyDataSetChanged();
                }
                // Example: total 50 and 20 rows loaded so far gives 20 < 50, so load-more
                // stays on. The count is the rows loaded so far, not this response only.
                // Cached responses never enable it.
                boolean hasMore = !StringUtil.isEmpty(nextCursor)
                        && adapter.getCount() < total && !isCache;
                listLayout.loadMoreFinish(false, hasMore);
            } else {
                // A full-screen error appears only for a first page. A failed load-more keeps the
                // current rows, with load-more already switched off above.
                if (StringUtil.isEmpty(nextCursor)) {
                    final ContentStateType tagType;
                    if (errno == -2) {
                        tagType = ContentStateType.NetErr;
                    } else {
                        tagType = ContentStateType.LoadErr;
                    }
                    showContentState(tagType, 0, null);
                }
            }

        }
    };

    @Override
    public String getViewName() {
        return "RecommendUserListView";
    }

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        // The cursor comes from the last successful page; both flags are false here, unlike in
        // loadData.
        API_User.fetchRecommendVList(nextCursor, pageSize, responseListener, false, false);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Pull-to-refresh restarts from the first page through loadData.
        loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                     View header) {
        return super.checkCanDoRefresh(frame, content, header);
    }

    @Override
    public void initViews() {
        super.initViews();
        setBackgroundResource(R.color.view_background);
        // Clicks pass through UiUtil's proxy before reaching onItemClick below.
        listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
        listView.setAdapter(adapter);
        // Load-more stays off until the first reply works out hasMore.
        listLayout.loadMoreFinish(false, false);
        EventManager.getInstance().addListener(
                4097, eventListener);
        EventManager.getInstance().addListener(
                4098, eventListener);
        EventManager.getInstance().addListener(
                8198,
                eventListener);
    }

    @Override
    public void loadData() {
        // The loading state covers the list only on the first load or when an empty/error state is
        // showing; a refresh over existing rows keeps them visible.
        if (!isLoaded()
                || isContentStateShown()) {
            showContentState(ContentStateType.Loading, 0, null);
        }
        // The cursor must be cleared before the request so that the reply takes the first-page
        // branch and replaces rows instead of appending.
        nextCursor = null;
        API_User.fetchRecommendVList(nextCursor, pageSize, responseListener, !isLoaded(),
                true);
        super.loadData();
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // These are the same three registrations made in initViews, so events sent after detaching
        // no longer reach this view.
        EventManager.getInstance().removeListener(
                4097, eventListener);
        EventManager.getInstance().removeListener(
                4098, eventListener);
        EventManager.getInstance().removeListener(
                8198,
                eventListener);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Every exit from this method calls onItemClickExit, so the trace enter and exit calls
        // stay paired.
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        try {
            ListStateItem temp = (ListStateItem) parent.getAdapter().getItem(
                    position);
            // Rows with no item or no data are ignored, and so are rows whose data is not a
            // UserBean.
            if (temp == null || temp.data == null) {
                NBSEventTraceEngine.onItemClickExit();
                return;
            }
            if (temp != null && temp.data != null
                    && temp.data instanceof UserBean) {
                UserBean userInfo = (UserBean) temp.data;
                ViewGT.openUserInfo(getController(), userInfo);
            }
        } catch (Exception e) {
        }
        NBSEventTraceEngine.onItemClickExit();
    }
}
