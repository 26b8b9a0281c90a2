/*
 * Shows the signed-in user's follow list as a paged, pull-to-refresh list, then appends
 * recommended users once the follow pages run out. loadData and onLoadMore request pages through
 * API_User.fetchFollowList, and followListResponse fills the shared adapter and advances
 * pageIndex. When no further page exists, it requests the recommendation list, and
 * recommendResponse appends a header item and paired recommendation cells. Long-pressing a
 * followed user offers to unfollow; on success the row is removed and event 8198 is posted, which
 * every registered eventListener handles. The listener registered in initViews is removed in
 * onDetachedFromWindow.
 */
package com.zenrafen.android.view.User;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenrafen.android.adapter.ListCell;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.cell.ListSubTitle_B;
import com.zenrafen.android.cell.UserBaseCell;
import com.zenrafen.android.cell.recommendvuser.RecommendVuser2in1Cell;
import com.zenrafen.android.dialog.BaseDialog.BaseDialogOnclicklistener;
import com.zenrafen.android.dialog.GbTipDialog;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;

import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * Acts as its own item click and long-click listener; plain clicks are routed through
 * OnItemClickProxy, while long clicks reach onItemLongClick directly.
 */
public class MyFollowUserListView extends BaseListView implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Holds both followed-user rows and the recommendation rows appended after the last follow
     * page; it is created at construction with getContext(), before initViews attaches it to
     * listView.
     */
    MyFansAdapter adapter = new MyFansAdapter(getContext());

    public MyFollowUserListView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "MyFollowUserListView";
    }

    @Override
    public void initViews() {
        super.initViews();
        setBackgroundResource(2131296299);
        adapter.parentView = this;
        listView.setOnItemClickListener(new OnItemClickProxy(this));
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);
        // Marks loading as finished with no further pages, so load-more stays off until
        // followListResponse passes true as the second argument.
        listLayout.loadMoreFinish(false, false);
        // The same listener instance must be passed here and to removeListener in
        // onDetachedFromWindow, otherwise the event manager keeps it registered.
        EventManager.getInstance().addListener(8198, eventListener);
    }

    /**
     * Set by event 8198 posts from other views with msgId 1. It is cleared and acted on at the
     * next onShow, so a hidden view reloads once instead of on every event.
     */
    boolean needRefresh = false;
    /**
     * Handles event 8198 carrying a UserBean in two ways: msgId 1 flags a deferred reload, and any
     * other msgId drops the matching followed-user row at once.
     */
    EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(int eventId, int msgId, int numValue, Object strValue) {
            switch (eventId) {
                case 8198:
                    if (strValue != null && strValue instanceof UserBean) {
                        if (msgId == 1) {
                            // 由其他界面发出的事件，显示时刷新
                            if (numValue != MyFollowUserListView.this.hashCode()) {
                                needRefresh = true;
                            }
                        } else {
                            try {
                                if (adapter != null && adapter.getCount() > 0) {
                                    // The lookup wraps the received UserBean in a new
                                    // ListStateItem, so a match depends on how
                                    // ListStateItem.equals compares items; a negative index leaves
                                    // the list untouched.
                                    int position = adapter.getData().indexOf(new ListStateItem<>((UserBean) strValue));
                                    if (position >= 0) {
                                        ListStateItem<UserBean> listStateItem = (ListStateItem) adapter.getItem(position);
                                        if (listStateItem != null) {
                                            // Only followed-user rows are removed; a match on any
                                            // other row type only redraws the list.
                                            if (listStateItem.viewType == MyFansAdapter.ItemType.User.ordinal()) {
                                                adapter.removeItem(listStateItem);
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onHide() {
        super.onHide();
        EventManager.getInstance().sendEvent(4099, 0, 0, null);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Consumes the flag set by eventListener, so several events while hidden cause a single
        // autoRefresh, whose onRefreshBegin handler calls loadData and restarts from page one.
        if(needRefresh){
            needRefresh = false;
            listLayout.autoRefresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the listener added in initViews so the event manager no longer holds this
        // view after it leaves the window.
        EventManager.getInstance().removeListener(8198, eventListener);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrLayout) {
        // A pull-down refresh restarts paging from page one through loadData.
        loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrLayout, View content, View header) {
        return super.checkCanDoRefresh(ptrLayout, content, header);
    }

    /**
     * pageIndex is the 1-based page the next follow request asks for; loadData resets it to 1, and
     * followListResponse advances it only when more pages remain. recommendPageSize is how many
     * recommended users are fetched once the follow list is exhausted.
     */
    int pageIndex = 1;
    int pageSize = 20;
    int recommendPageSize = 4;

    /**
     * Serves both first-page and load-more follow requests and tells them apart by pageIndex,
     * which still holds the page just requested because it is only advanced near the end. Cached
     * responses fill the list but never update followCount, enable load-more or start the
     * recommendation request.
     */
    JSONResponse followListResponse = new JSONResponse() {
        @Override
        public void onResponse(JSONObject respJson, int status, String errMsg, boolean isCacheData) {
            hideContentState();
            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false, false);
            if (respJson != null && status == 0) {
                ArrayList<ListStateItem> listData = new ArrayList<>();
                JSONObject dataObj = respJson.optJSONObject("data");
                // total is the server's count of all followed users; it feeds both the account's
                // followCount and the paging test below.
                int total = dataObj.optInt("total");
                if (!isCacheData) {
                    // 缓存获取的数据无有效性，此数值不使用
                    UserMgr.getInstance().getUser().followCount = total;
                }
                ArrayList<UserBean> dataList = UserBean.parseList(dataObj.optJSONArray("list"));
                if (dataList != null && dataList.size() > 0) {
                    for (UserBean item : dataList) {
                        listData.add(new ListStateItem<>(item, MyFansAdapter.ItemType.User.ordinal()));
                    }
                }

                // On page one, a non-empty result replaces the list. An empty one keeps the
                // loading state visible until recommendResponse chooses between showing
                // recommendations and the empty state.
                if (pageIndex == 1) {
                    if (listData != null && listData.size() > 0) {
                        adapter.clearItems();
                        adapter.addItems(listData);
                        adapter.notifyDataSetInvalidated();
                    } else {
                        // 服务端返回数据为空，用loading状态代替
                        showContentState(ContentStateType.Loading, 0, null);
                    }
                } else {
                    // Later pages are appended even when they return no users.
                    adapter.addItems(listData);
                    adapter.notifyDataSetChanged();
                }

                boolean hasMore = false;
                // Example: with pageSize 20 and total 45, page 1 gives 20 < 45 and pageIndex
                // becomes 2. Page 2 gives 40 < 45 and it becomes 3. Page 3 gives 60, which ends
                // paging and triggers the recommendation fetch.
                if (((pageIndex) * pageSize < total) && !isCacheData) {
                    hasMore = true;
                }
                listLayout.loadMoreFinish(false, hasMore);

                if (hasMore) {
                    pageIndex++;
                } else {
                    // 已没有更多数据，加载推荐V用户项目
                    if ((listData != null && listData.size() > 0) || pageIndex != 1) {
                        // 有数据或不是第一页时保留列表
                    } else {
                        // Reached only when page one came back empty, so rows left from an earlier
                        // load are cleared before recommendations are appended.
                        adapter.clearItems();
                        adapter.notifyDataSetChanged();
                    }
                    if (!isCacheData) {
                        // 非缓存数据时才加载推荐
                        API_User.fetchRecommendVList(null, recommendPageSize, recommendResponse, false, false);
                    }
                }
            } else {
                // 错误码处理
                if(pageIndex == 1 && adapter.getCount() == 0){
                    // 数据为空且为第一次加载，显示提示界面
                    ContentStateType state;
                    // Status -2 is shown as a network error and any other failure as a load error.
                    // The state page appears only on a first-page request with nothing listed, so
                    // a failed load-more keeps the current rows.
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

    /**
     * Packs recommended users two per RECOMMEND_VUSER_2IN1 item, using its data and extra fields,
     * and places a LISTTAG_B header before them. It also settles the loading state left by an
     * empty first page: appended rows hide it, no rows show Empty, and a failure shows a network
     * or load error.
     */
    JSONResponse recommendResponse = new JSONResponse() {
        @Override
        public void onResponse(JSONObject respJson, int status, String errMsg, boolean isCacheData) {
            boolean success = false;
            if (respJson != null && status == 0) {
                try {
                    JSONObject dataObj = respJson.optJSONObject("data");
                    int total = dataObj.optInt("total");
                    ArrayList<UserBean> userList = UserBean.parseList(dataObj.optJSONArray("list"));
                    ArrayList<ListStateItem> dataList = new ArrayList<>();
                    if (userList != null && userList.size() > 0) {
                        ListStateItem<UserBean> lastItemCell = null;
                        // Example: five users A to E give three items, A+B, C+D and E alone. The
                        // first user of a pair fills data; the second fills extra and clears
                        // lastItemCell, so the next user starts a new item.
                        for (UserBean userBean : userList) {
                            if (lastItemCell == null) {
                                lastItemCell = new ListStateItem<>(null);
                                lastItemCell.viewType = MyFansAdapter.ItemType.RECOMMEND_VUSER_2IN1.ordinal();
                                dataList.add(lastItemCell);
                            }
                            if (lastItemCell.data == null) {
                                lastItemCell.data = userBean;
                            } else {
                                if (lastItemCell.extra == null) {
                                    lastItemCell.extra = userBean;
                                    // cell已被填充，重置
                                    lastItemCell = null;
                                }
                            }
                        }
                        if (lastItemCell != null && lastItemCell.data != null && !dataList.contains(lastItemCell)) {
                            // 不完整也显示
                            dataList.add(lastItemCell);
                        }
                    }

                    ListStateItem<String> headItem = null;
                    if (dataList.size() > 0) {
                        headItem = new ListStateItem<>(null, MyFansAdapter.ItemType.LISTTAG_B.ordinal());
                        headItem.key = "为你推荐";
                        headItem.state = 0;
                        // The more link is attached through the header's extra only when the
                        // server holds more users than were fetched, e.g. total 9 with
                        // recommendPageSize 4. isFastClick filters repeated taps, and login is
                        // required before the full recommendation view opens.
                        if (total > recommendPageSize) {
                            // 更多
                            headItem.extra = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!ClickUtil.isFastClick()) {
                                        if (UserMgr.requireLogin(getContext(), null)) {
                                            ViewGT.openRecommendVusers(getController());
                                        }
                                    }
                                }
                            };
                        }
                    }

                    // rebase records whether followed users are already listed. If so, the new
                    // rows are appended with notifyDataSetChanged; otherwise the list is
                    // invalidated as a fresh data set.
                    boolean rebase = adapter.getCount() > 0;
                    if (headItem != null) {
                        // 有推荐数据时追加标题项和推荐项
                        adapter.addItem(headItem);
                        adapter.addItems(dataList);
                        if (rebase) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyDataSetInvalidated();
                        }
                        hideContentState();
                        // Returning here skips the failure handling below, even though success is
                        // still false.
                        return;
                    } else {
                        // 没有推荐数据
                        if (rebase) {
                            // 存在其他项目显示，则不替换
                            hideContentState();
                        } else {
                            showContentState(ContentStateType.Empty, 0, null);
                        }
                    }
                    success = true;
                } catch (Exception e) {
                }
            }
            // Reached on a non-zero status, a null response, or any exception while parsing,
            // because the empty catch leaves success false.
            if (!success) {
                // 解析异常或服务端错误
                if (adapter.getCount() > 0) {
                    // 已有列表项则直接显示内容
                    hideContentState();
                } else {
                    ContentStateType state;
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

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        // Requests the page held in pageIndex, already advanced by the previous response; unlike
        // loadData, it passes false for both trailing flags.
        API_User.fetchFollowList(UserMgr.getInstance().getUser(), pageIndex, pageSize, followListResponse, false, false);
    }

    @Override
    public void loadData() {
        // The loading state is shown on the first load or when a state page already covers the
        // list; a refresh of visible rows keeps them on screen.
        if (!isLoaded() || isContentStateShown()) {
            showContentState(ContentStateType.Loading, 0, null);
        }
        {
            pageIndex = 1;
            // !isLoaded() is evaluated before super.loadData runs, so the first load and later
            // refreshes pass different values here.
            API_User.fetchFollowList(UserMgr.getInstance().getUser(), pageIndex, pageSize, followListResponse, !isLoaded(), true);
        }
        super.loadData();
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Only followed-user rows open a profile; header and recommendation rows are ignored, and
        // any exception from the cast or lookup is swallowed.
        try {
            ListStateItem<UserBean> item = (ListStateItem) parent.getAdapter().getItem(position);
            if (item != null && item.data != null) {
                if (item.viewType == MyFansAdapter.ItemType.User.ordinal()) {
                    if (item.data instanceof UserBean) {
                        UserBean data = (UserBean) item.data;
                        ViewGT.openUserInfo(getController(), data);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled = false;
        try {
            final ListStateItem<UserBean> item = (ListStateItem) parent.getAdapter().getItem(position);
            if (item != null && item.data != null) {
                if (item.viewType == MyFansAdapter.ItemType.User.ordinal()) {
                    if (item.data instanceof UserBean) {
                        final UserBean data = (UserBean) item.data;

                        // The unfollow request is sent only from onConfirm; cancelling the dialog
                        // does nothing.
                        final GbTipDialog dialog = new GbTipDialog(getContext());
                        dialog.setTitle("取消对【" + data.nickname + "】的关注吗?");
                        dialog.setOnDialogClickListener(new BaseDialogOnclicklistener() {

                            @Override
                            public void onConfirm(Dialog dialog) {
                                // 取消关注
                                API_User.followUser(data, false, new JSONResponse() {
                                    @Override
                                    public void onResponse(JSONObject respJson, int status, String errMsg, boolean isCacheData) {
                                        try {
                                            boolean success = false;
                                            if (respJson != null && status == 0) {
                                                // On success, the row is removed and the bean's
                                                // followed flag is cleared before choosing how to
                                                // redraw.
                                                adapter.removeItem(item);
                                                // 操作用户取消关注
                                                data.followed = false;
                                                // 优化列表刷新
                                                boolean refresh = false;
                                                // Followed users are always listed before the header
                                                // and recommendation rows. If the first remaining
                                                // row is still a user, a redraw suffices; if the
                                                // list is empty or starts with another row type,
                                                // autoRefresh reloads from page one.
                                                if (adapter.getCount() > 0) {
                                                    if (((ListStateItem) adapter.getItem(0)).viewType == MyFansAdapter.ItemType.User.ordinal()) {
                                                        refresh = true;
                                                    }
                                                }
                                                if (refresh) {
                                                    adapter.notifyDataSetChanged();
                                                } else {
                                                    listLayout.autoRefresh();
                                                }
                                                // Event 8198 with msgId 0 reaches the eventListener
                                                // of each follow list, which drops the matching row,
                                                // and makes RecommendVuserListView redraw its list.
                                                EventManager.getInstance().sendEvent(8198, 0, 0, data);
                                                success = true;
                                            }
                                            if (!success) {
                                                // Without a server message, the toast text depends
                                                // on connectivity: a fixed string when the network
                                                // reports NET_WORK_OK, otherwise a random one from
                                                // ContentStateLayout.
                                                if (StringUtil.isEmpty(errMsg)) {
                                                    if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {
                                                        errMsg = RT.getString(2131427363);
                                                    } else {
                                                        errMsg = ContentStateLayout.getRandomString(2131230722);
                                                    }
                                                }
                                                ToastHelper.show(errMsg);
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onCancel(Dialog dialog) {

                            }
                        });
                        dialog.show();
                    }
                }
            }
            // handled becomes true for any row that gets here without an exception, so the long
            // press is consumed on header and recommendation rows too.
            handled = true;
        } catch (Exception e) {
        }
        return handled;
    }

    /**
     * Renders three row kinds, chosen by each ListStateItem's viewType, which stores an ItemType
     * ordinal.
     */
    static class MyFansAdapter extends RDBaseAdapter<ListStateItem> {
        public MyFansAdapter(Context context) {
            super(context);
        }

        @Override
        public int getViewTypeCount() {
            // The count must cover every ItemType ordinal, because getItemViewType returns those
            // ordinals directly.
            return ItemType.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            ListStateItem aword = (ListStateItem) getItem(position);
            // A null item falls back to 0, which is the LISTTAG_B ordinal.
            return aword != null ? aword.viewType : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A cell is built only when no recycled view is offered; ListView recycles views per
            // item view type, so a reused view already matches the row kind.
            if (view == null) {
                int viewType = getItemViewType(position);
                final ItemType supportType = ItemType.values()[viewType];
                switch (supportType) {
                    case User:
                        view = new UserBaseCell(context);
                        break;
                    case LISTTAG_B:
                        view = new ListSubTitle_B(context);
                        break;

                    case RECOMMEND_VUSER_2IN1:
                        view = new RecommendVuser2in1Cell(context);
                        break;
                }
            }
            // Cells implementing ListCell are bound to the current item on every call, whether new
            // or recycled.
            if (view instanceof ListCell) {
                Object item = getItem(position);
                ((ListCell) view).bindItem(item, position, this);
            }
            return view;
        }

        /**
         * The constant order is part of the data: viewType values are ordinals, so reordering
         * changes how stored items render and what the fallback 0 means.
         */
        public enum ItemType {
            LISTTAG_B, // 为你推荐
            RECOMMEND_VUSER_2IN1, // V用户推荐 2in 1
            /**
             * 用户项目标识
             */
            User, // 单个用户

            ;
        }
    }

}
