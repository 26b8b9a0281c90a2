/*
 * Shows the user's favorited articles and topics as a paged list with pull-to-refresh and manual
 * load-more, fed by API_User.getFavoriteList. Both loadData, which resets to page 1, and
 * onLoadMore send their results to the shared responseHandler. That handler replaces or appends
 * adapter items and advances pageIndex only while more pages remain. A listener registered in init
 * and removed in onDetachedFromWindow either sets needRefresh, which onShow uses to start an
 * autoRefresh, or drops a matching row locally. Each row's more button opens an action sheet to
 * share the item or unfavorite it; unfavoriting calls removeFavorite and removes the row when that
 * succeeds.
 */
package com.zenrafen.android.view.mine;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.dialog.ActionSheet;
import com.zenrafen.android.dialog.BaseDialog;
import com.zenrafen.android.dialog.LoadingDialog;
import com.zenrafen.android.dialog.MultiShareDialog;
import com.zenrafen.android.dialog.ShareDialog.ShareObj;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.AreaBean;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * @类名: MyFavoriteView
 */
@NBSInstrumented
public class MyFavoriteView extends BaseListView implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shared by responseHandler, eventListener and cancelFavorite; the list returned by getData()
     * is changed in place, so each change is followed by a notify call.
     */
    ResourceAdapter adapter = new ResourceAdapter(getContext());

    /**
     * Set by an event and cleared in onShow, so the refresh waits until the view is shown again.
     */
    boolean needRefresh = false;

    /** 页面事件监听 */
    EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(int eventID, int event, int notifyCount, final Object data) {
            // Event IDs 8193 and 8199 are handled the same way: an event value of 1 only sets
            // needRefresh, and any other value removes the row whose data equals the payload.
            switch (eventID) {
                case 8193:
                case 8199: {
                    final boolean collecton = (event == 1);
                    if (collecton) {
                        try {
                            needRefresh = true;
                        } catch (Exception e) {
                        }
                    } else {
                        try {
                            ArrayList<ListStateItem> items = adapter.getData();
                            // Only the first row whose data equals the payload is removed, and the
                            // loop breaks right after remove(), so the modified list is never
                            // iterated further.
                            for (ListStateItem l : items) {
                                if (l != null && l.data != null && l.data.equals(data)) {
                                    items.remove(l);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Removing the last row shows the Empty state, which showContentState
                            // fills with the favorites-empty text.
                            if (adapter.getCount() == 0) {
                                MyFavoriteView.this.showContentState(ContentStateType.Empty, 0, null);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                    break;
            }
        }
    };

    /**
     * One-based number of the page to request next; loadData resets it to 1 and responseHandler
     * advances it.
     */
    int pageIndex = 1;

    int pageSize = 20;

    // Api回调
    JSONResponse responseHandler = new JSONResponse() {
        @Override
        public void onResponse(JSONObject obj, int err, String errstring, boolean isCache) {
            // The loading state and both pull and load-more indicators are cleared before the
            // result is checked, so a failed request also stops them.
            hideContentState();
            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false, false);
            if (obj != null && err == 0) {
                JSONObject data = obj.optJSONObject("data");
                long total = data.optLong("total");
                // Resources parsed from data.list become ListStateItems that carry this view as
                // their parent.
                ArrayList<ListStateItem> items = ResourceAdapter.buildListItems(
                        AreaBean.parseResources(data.optJSONArray("list")), null, MyFavoriteView.this);

                // On page 1 a non-empty result replaces all rows, while an empty result shows the
                // Empty state and leaves the current rows as they are.
                if (pageIndex == 1) {
                    if (items != null && items.size() > 0) {
                        adapter.clearItems();
                        adapter.addItems(items);
                        adapter.notifyDataSetInvalidated();
                    } else {
                        MyFavoriteView.this.showContentState(ContentStateType.Empty, 0, null);
                    }
                } else {
                    // On later pages rows are only appended, and an empty page adds nothing.
                    if (items != null && items.size() > 0) {
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Example: pageIndex 2, pageSize 20 and total 45 give 40 < 45, so hasMore is true
                // and the next load-more asks for page 3; with a total of 40 it is false.
                boolean hasMore = pageIndex * pageSize < total;
                // A cached response never reports more pages, so cached data never advances
                // pageIndex.
                if (isCache) {
                    hasMore = false;
                }
                listLayout.loadMoreFinish(false, hasMore);
                if (hasMore) {
                    pageIndex += 1;
                }

            } else {
                // An error state is shown only when page 1 fails with no rows on screen; err -2
                // picks NetErr, and any other error picks LoadErr.
                if (pageIndex == 1 && adapter.getCount() == 0) {
                    ContentStateType type = ContentStateType.LoadErr;
                    if (err == -2) {
                        type = ContentStateType.NetErr;
                    }
                    MyFavoriteView.this.showContentState(type, 0, null);
                }
            }
        }
    };

    /**
     * 
     * 构造方法
     * 
     * @param context
     * @param param
     */
    public MyFavoriteView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "MyFavoriteView";
    }

    @Override
    protected void showContentState(ContentStateType type, int errCode, String msg) {
        // Nothing is shown without a content state layout; an Empty state with no message gets the
        // favorites-empty string, and other messages pass through unchanged.
        if (contentStateLayout != null) {
            String tip = msg;
            if (StringUtil.isEmpty(msg) && type == ContentStateType.Empty) {
                tip = RT.getString(R.string.my_favorite_article_empty);
            }
            super.showContentState(type, errCode, tip);
        }
    }

    @Override
    public void onContentStateChanged(ContentStateType type, View view) {
        super.onContentStateChanged(type, view);
        // Loading and Empty stop here, and any other type, such as LoadErr or NetErr, runs
        // loadData again.
        if (type == ContentStateType.Loading || type == ContentStateType.Empty) {
            return;
        }
        loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Whether pulling is allowed is judged from listView instead of the content argument.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A pull-to-refresh restarts from page 1 through loadData.
        loadData();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Requests the page held in pageIndex, which the response handler advances. Both flags
        // here are false, unlike in loadData().
        API_User.getFavoriteList(pageIndex, pageSize, responseHandler, false, false);
    }

    @Override
    public void init() {
        super.init();
        // The adapter fields are set before setAdapter, so the first binding already sees them.
        adapter.parentView = this;
        adapter.showBottomLine = true;
        listView.setAdapter(adapter);
        // Load-more is started only through onLoadMore(LoadMoreContainer), never automatically by the
        // container.
        listLayout.setAutoLoadMore(false);
        // Item clicks go through UiUtil.OnItemClickProxy before they reach onItemClick.
        listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
        // 添加页面事件监听
        EventManager.getInstance().addListener(8193, eventListener);
        // The same listener serves both IDs, and onDetachedFromWindow removes both.
        EventManager.getInstance().addListener(8199, eventListener);
    }

    @Override
    public void onShow() {
        super.onShow();
        if (this.needRefresh) {
            // The flag is cleared before autoRefresh, so a run of events triggers a single
            // refresh.
            this.needRefresh = false;
            listLayout.autoRefresh();
        }
    }

    @Override
    public void loadData() {
        // The Loading state covers the list only on the first load or when a state view is already
        // shown; otherwise the rows stay visible during a refresh.
        if (!isLoaded() || isContentStateShown()) {
            this.showContentState(ContentStateType.Loading, 0, null);
        }
        pageIndex = 1;
        // The fourth argument is true only before the first load, and the fifth is always true.
        API_User.getFavoriteList(pageIndex, pageSize, responseHandler, !isLoaded() ? true : false, true);
        super.loadData();
    }

    /**
     * Public listener for each row's more button; it expects the clicked view's tag to hold that
     * row's ListStateItem.
     */
    public View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Rapid repeated taps are ignored, and the trace exit call still runs before the
            // return.
            if (ClickUtil.isFastClick()) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            try {
                final ListStateItem tag = (ListStateItem) v.getTag();
                if (tag != null && tag.data != null) {
                    // Each action is a label paired with the index that onSelected receives.
                    List<Object[]> actions = new ArrayList<Object[]>();
                    actions.add(new Object[] {
                            "分享", 0
                    });
                    actions.add(new Object[] {
                            "取消收藏", 1
                    });
                    ActionSheet actionSheet = new ActionSheet(getContext(), actions,
                            new BaseDialog.OnActionSheetSelected() {
                                @Override
                                public void onSelected(int index) {
                                    switch (index) {
                                        case 0: { // 分享
                                            int resType = -1;
                                            // Resource type 1 maps to share type 1 and type 2 maps
                                            // to 3; any other type keeps -1.
                                            switch (AreaBean.getResType(tag.data)) {
                                                case 1:
                                                    resType = 1;
                                                    break;
                                                case 2:
                                                    resType = 3;
                                                    break;
                                            }

                                            ShareObj item = new ShareObj(resType, tag.data, null);
                                            new MultiShareDialog(getContext(), item, null).show();
                                        }
                                            break;
                                        case 1: { // 取消收藏
                                            // The event is logged before the unfavorite request is
                                            // sent.
                                            DLOG.onEvent(UMConstant.DelMyFavorite);
                                            cancelFavorite(tag);
                                        }
                                            break;
                                    }
                                }
                            });
                    actionSheet.show();
                }
            } catch (Exception e) {
            }
            NBSEventTraceEngine.onClickEventExit();
            return;
        }
    };

    /**
     * 取消收藏
     */
    private void cancelFavorite(final ListStateItem item) {

        // Items with no data are ignored.
        if (item == null || item.data == null) return;

        String id = null;
        int type = -1;
        // Only ArticleBean (type 1) and TopicBean (type 2) are handled; any other data, or an
        // empty id, returns before a request is made.
        if (item.data instanceof ArticleBean) {
            type = 1;
            id = ((ArticleBean) item.data).articleId;
        } else if (item.data instanceof TopicBean) {
            type = 2;
            id = ((TopicBean) item.data).topicId;
        }
        if (StringUtil.isEmpty(id) || type < 1) {
            return;
        }

        // The loading dialog stays up for the whole request and is dismissed first in the
        // callback, whatever the outcome.
        final LoadingDialog dialog = new LoadingDialog(getContext(), null);
        dialog.show();
        API_User.removeFavorite(type, id, new JSONResponse() {
            @Override
            public void onResponse(JSONObject root, int errno, String error, boolean fromCache) {
                dialog.dismiss();
                if (root != null && errno == 0) {
                    // The row is removed by equality with the same item; if the event listener
                    // already removed it, remove() returns false and no notify follows.
                    boolean remove = adapter.getData().remove(item);
                    if (remove) {
                        adapter.notifyDataSetChanged();
                    }
                    ToastHelper.show("已取消收藏");
                } else {
                    // The server's error text is shown when present, and the generic
                    // error_do_anything string otherwise.
                    String toast = StringUtil.isEmpty(error) ? getResources().getString(
                            R.string.error_do_anything) : error;
                    ToastHelper.show(toast);
                }
            }
        });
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
        // The row's data decides the screen: articles open article details, topics open the topic
        // view, and other data is ignored.
        ListStateItem item = (ListStateItem) parent.getAdapter().getItem(position);
        if (item != null && item.data != null) {
            if (item.data instanceof ArticleBean) {
                ViewGT.openArticleDetails(getController(), (ArticleBean) item.data);
            } else if (item.data instanceof TopicBean) {
                ViewGT.openTopic(getController(), (TopicBean) item.data);
            }
        }
        NBSEventTraceEngine.onItemClickExit();
        return;
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The removals match the two IDs registered in init.
        super.onDetachedFromWindow();
        // 移除页面事件监听
        EventManager.getInstance().removeListener(8193, eventListener);
        EventManager.getInstance().removeListener(8199, eventListener);
    }
}
