/*
 * Lists recommended users in full, paging with a cursor taken from the last user id of each
 * response. loadData clears the cursor and requests the first page, while onLoadMore passes the
 * stored cursor. responseCallback treats an empty cursor as page one and replaces the list; with a
 * cursor set, it appends. Events 4097 and 4098 reload the list, and event 8198 with a UserBean
 * redraws it; all three listeners registered in initViews are removed on detach.
 */
package com.zenrafen.android.view.User;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.cell.UserBaseCell;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class RecommendVuserListView extends BaseListView implements
        AdapterView.OnItemClickListener {

    /**
     * Holds one ListStateItem per recommended user, all drawn with the same cell type.
     */
    MyAdapter adapter = new MyAdapter(getContext());

    public RecommendVuserListView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "RecommendVuserListView";
    }

    @Override
    public void initViews() {
        super.initViews();
        setBackgroundResource(2131296299);
        listView.setOnItemClickListener(new OnItemClickProxy(this));
        listView.setAdapter(adapter);
        listLayout.loadMoreFinish(false, false);
        // Each of the three registrations has a matching removal in onDetachedFromWindow with the
        // same listener instance.
        EventManager.getInstance().addListener(4097, eventListener);
        EventManager.getInstance().addListener(4098, eventListener);
        EventManager.getInstance().addListener(8198, eventListener);
    }

    EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(int eventId, int msgId, int numValue, Object strValue) {
            switch (eventId) {
                case 4097:
                case 4098:
                    // Both events restart loading from the first page by clearing the cursor in
                    // loadData.
                    loadData();
                    break;
                case 8198:
                    if (strValue != null && strValue instanceof UserBean) {
                        if (adapter != null && adapter.getCount() > 0) {
                            // Only redraws the current rows; nothing is removed or refetched, so a
                            // follow change from the follow list shows without a new request.
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventManager.getInstance().removeListener(4097, eventListener);
        EventManager.getInstance().removeListener(4098, eventListener);
        EventManager.getInstance().removeListener(8198, eventListener);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrLayout) {
        loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrLayout, View content, View header) {
        return super.checkCanDoRefresh(ptrLayout, content, header);
    }

    /**
     * nextCursor holds the userId of the last user received; null or empty means the next response
     * is handled as page one.
     */
    String nextCursor = null;
    JSONResponse responseCallback = new JSONResponse() {
        @Override
        public void onResponse(JSONObject respJson, int status, String errMsg, boolean isCacheData) {
            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false, false);
            if (respJson != null && status == 0) {
                ArrayList<ListStateItem> listData = new ArrayList<>();
                JSONObject dataObj = respJson.optJSONObject("data");
                int total = dataObj.optInt("total");
                String lastItemId = null;
                ArrayList<UserBean> dataList = UserBean.parseList(dataObj.optJSONArray("list"));
                // lastItemId is the userId of the last entry on this page and becomes the cursor
                // for the following request.
                if (dataList != null && dataList.size() > 0) {
                    // 获取最后一条，为分页下次请求游标
                    lastItemId = dataList.get(dataList.size() - 1).userId;
                    ListStateItem item;
                    for (UserBean text : dataList) {
                        item = new ListStateItem(text);
                        listData.add(item);
                    }
                }
                // A cached first page fills the list but leaves the cursor empty, so the next live
                // response is still handled as page one and replaces it.
                if (StringUtil.isEmpty(nextCursor)) {
                    // 没有游标为第一页
                    if (listData != null && listData.size() > 0) {
                        if (!isCacheData) {
                            // 下次从该id之后请求数据，缓存数据不更新游标
                            nextCursor = lastItemId;
                        }
                        adapter.clearItems();
                        adapter.addItems(listData);
                        adapter.notifyDataSetInvalidated();
                        hideContentState();
                    } else {
                        // 没有数据
                        showContentState(ContentStateType.Empty, 0, null);
                    }
                } else {
                    // 有游标，不为第一页
                    nextCursor = lastItemId;
                    // On later pages, the cursor moves to this page's last id even for cached
                    // data; an empty page sets it to null, so the next response is treated as page
                    // one.
                    adapter.addItems(listData);
                    adapter.notifyDataSetChanged();
                }
                boolean hasMore = false;
                // hasMore compares this page's size with the server total. Example: with total 50,
                // a live page of 20 users enables load-more, while an empty page leaves the cursor
                // empty and ends it.
                if (!StringUtil.isEmpty(nextCursor) && listData.size() < total && !isCacheData) {
                    hasMore = true;
                }
                listLayout.loadMoreFinish(false, hasMore);
            } else {
                // 错误码处理
                if (StringUtil.isEmpty(nextCursor)) {
                    // 为第一页加载，显示提示页面
                    ContentStateType state;
                    // The state page appears only for first-page failures, with status -2 shown as
                    // a network error; a failed load-more keeps the current rows.
                    if (status == -2) {
                        state = ContentStateType.NetErr;
                    } else {
                        state = ContentStateType.LoadErr;
                    }
                    showContentState(state, 0, null);
                }
            }
        }
    };
    int pageSize = 20;

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        // Requests the page after nextCursor; both trailing flags are false here, unlike in
        // loadData.
        API_User.fetchRecommendVList(nextCursor, pageSize, responseCallback, false, false);
    }

    @Override
    public void loadData() {
        if (!isLoaded() || isContentStateShown()) {
            showContentState(ContentStateType.Loading, 0, null);
        }
        {
            // Clearing the cursor before the request makes responseCallback treat the reply as
            // page one.
            nextCursor = null;
            API_User.fetchRecommendVList(nextCursor, pageSize, responseCallback, !isLoaded(), true);
        }
        super.loadData();
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        try {
            // Every row is a user row, so any item wrapping a UserBean opens that profile;
            // exceptions from the cast or lookup are swallowed.
            ListStateItem item = (ListStateItem) parent.getAdapter().getItem(position);
            if (item != null && item.data != null) {
                if (item.data instanceof UserBean) {
                    UserBean data = (UserBean) item.data;
                    ViewGT.openUserInfo(getController(), data);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * As a non-static inner class, each instance holds a reference to the enclosing view.
     */
    class MyAdapter extends RDBaseAdapter<ListStateItem> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Only one cell type exists, so any recycled view can simply be rebound.
                view = new UserBaseCell(context);
            }
            if (view instanceof ListCell) {
                Object item = getItem(position);
                ((ListCell) view).bindItem(item, position, this);
            }
            return view;
        }
    }

}
