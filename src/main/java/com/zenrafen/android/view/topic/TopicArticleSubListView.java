/*
 * Shows one page after another of a topic's articles in a pull-to-refresh list, under a
 * transparent header area whose pixel height comes from viewParam.objectType. init reads the
 * topic, its index and a refresh listener from ViewParam, builds three list headers (refresh
 * header, spacer, big-event header) and registers for events 8195 and 8197, which are removed
 * again when the view is detached. loadData resets to page 1 and onLoadMore asks for the current
 * page, both through API_Topic.getArticleList with responseCallback. The callback turns each
 * article into an adapter row, replaces or appends rows, and advances page only when more remain.
 * Empty and error results are shown through the content-state layout, and tapping an error state
 * reloads.
 */
package com.zenrafen.android.view.topic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter;
import com.zenrafen.android.adapter.RecommendAdapter.RecommendItemType;
import com.zenrafen.android.cell.BigeventInTopicArticleSubListHeader;
import com.zenrafen.android.logic.api.API_Topic;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.loadmore.LoadMoreDefaultFooterView;
import org.lorralix.widget.cobe.ptr.PtrClassicDefaultHeader;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;
import org.lorralix.widget.cobe.ptr.PtrUIHandler;

/**
 * 专题下的文章列表
 */
public class TopicArticleSubListView extends BaseListView implements AdapterView.OnItemClickListener {

    RecommendAdapter adapter = new RecommendAdapter(getContext());
    public RelativeLayout headerLayout2;// 包含头部下拉刷新的View

    /**
     * Pixel height of the transparent header, also used as the top padding of the content-state
     * layout so state views sit below that area.
     */
    int headerHeight = 0;

    PtrClassicDefaultHeader refreshHeader;

    TopicBean topic;
    TopicView.SubListRefreshListener refreshListener;
    BigeventInTopicArticleSubListHeader bigEventHeader;

    /**
     * Sent to API_Topic.getArticleList as the second argument; init sets it from viewParam.index.
     */
    int topicIndex = 1;
    /**
     * Event 8195 only stops the refresh indicator; event 8197 rebinds the big-event header with
     * the current topic.
     */
    EventListener eventListener = new EventListener() {

        @Override
        public void onEvent(int what, int arg1, int arg2, Object data) {
            switch (what) {
                case 8195:
                    listLayout.refreshComplete();
                    break;
                case 8197: {
                    bigEventHeader.bindItem(topic, 0, null);
                    break;
                }

            }
        }

    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the addListener calls in init, so that EventManager stops calling into a view
        // that is no longer attached.
        EventManager.getInstance().removeListener(8195, eventListener);
        EventManager.getInstance().removeListener(8197, eventListener);

    }

    /**
     * Next page to request, counted from 1; loadData sets it back to 1 and the response callback
     * raises it only when more pages remain.
     */
    int page = 1;
    int pageSize = 20;

    JSONResponse responseCallback = new JSONResponse() {

        @Override
        public void onResponse(JSONObject jsonObject, int errCode, String errStr, boolean clickCache) {

            // Indicators are stopped before the result is checked, so they end on errors as well;
            // on success the later loadMoreFinish call decides whether loading more stays on.
            hideContentState();
            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false, false);
            if (jsonObject != null && errCode == 0) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                long total = dataObj.optLong("total");
                JSONArray array = dataObj.optJSONArray("articles");

                ArrayList<ListStateItem> adapterDataList = new ArrayList<ListStateItem>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj != null) {
                        ArticleBean adata = new ArticleBean().fillFromJson(obj);
                        // A listType other than 1 to 5 keeps row type 0, the first
                        // RecommendItemType ordinal.
                        int type = 0;

                        switch (adata.listType) {
                            case 1:
                                type = RecommendItemType.ARTICLE_BIG_COVER.ordinal();// 大图封面文章列表样式
                                break;
                            case 2:
                                type = RecommendItemType.ARTICLE_SMALL_COVER.ordinal();// 小图封面文章列样式
                                break;
                            case 3:
                                type = RecommendItemType.ARTICLE_VIDEO.ordinal();// 视频
                                break;
                            case 4:
                                type = RecommendItemType.ARTICLE_AUDIO.ordinal();// 音频
                                break;
                            case 5:
                                type = RecommendItemType.ARTICLE_FEEDUGC.ordinal();// 说说
                                break;

                        }

                        ListStateItem adapterData = new ListStateItem<ArticleBean>(adata);
                        adapterData.viewType = type;
                        adapterDataList.add(adapterData);

                    }
                }

                // Page 1 replaces all rows and scrolls back to the top; an empty first page shows
                // the text-only empty state.
                if (page == 1) {
                    adapter.clearItems();
                    adapter.addItems(adapterDataList);
                    listView.setSelectionFromTop(0, 0);

                    adapter.notifyDataSetChanged();
                    if (adapterDataList.size() == 0) {
                        showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
                    }
                } else {
                    adapter.addItems(adapterDataList);
                    adapter.notifyDataSetChanged();

                }

                // With total 45 and pageSize 20, page 1 gives 20 < 45 and page becomes 2, page 2
                // gives 40 < 45 and page becomes 3, and page 3 gives 60 < 45, which stops loading
                // more. Results served from cache never report more pages.
                boolean hasMore = page * pageSize < total && !clickCache;
                listLayout.loadMoreFinish(false, hasMore);
                if (hasMore) {
                    page += 1;
                }
            } else {
                // An error shows a full-page state only when the list is still empty; errCode -2
                // maps to NetErr and any other error to LoadErr, and rows that are already loaded
                // stay on screen.
                if (page == 1 && adapter.getCount() == 0) {
                    ContentStateLayout.ContentStateType stype = errCode == -2 ? ContentStateLayout.ContentStateType.NetErr
                            : ContentStateLayout.ContentStateType.LoadErr;
                    showContentState(stype, 0, null);
                }

            }
        };
    };

    public TopicArticleSubListView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "TopicArticleSubListView";
    }

    @Override
    protected void showContentState(ContentStateLayout.ContentStateType type, int layoutVisibility, String subtitle) {

        // Every Empty request becomes OnlyText with a fixed subtitle, so the empty state shows
        // only text.
        if (type == ContentStateLayout.ContentStateType.Empty) {
            type = ContentStateLayout.ContentStateType.OnlyText;
            subtitle = "等你来补充哇～";
        }

        super.showContentState(type, layoutVisibility, subtitle);
    }

    @Override
    public void onContentStateChanged(ContentStateType type, View tapbleView) {
        super.onContentStateChanged(type, tapbleView);

        // Taps on the loading state or the text-only empty state do nothing; any other state, such
        // as an error, triggers a reload.
        if (type != ContentStateType.Loading && type != ContentStateType.OnlyText) {
            loadData();
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer arg0) {
        // Asks for page, which the last response has already moved forward; the cache flag is
        // false, so load-more always asks the network.
        API_Topic.getArticleList(topic.topicId, topicIndex, page, pageSize, responseCallback, false, false);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout arg0) {
        loadData();
    }

    public void setFooterVisible(boolean visible) {
        // Exceptions from the footer lookup are swallowed, leaving the footer as it was.
        try {

            View footView = listLayout.listView.getFooterView();
            if (footView != null && footView instanceof LoadMoreDefaultFooterView) {
                LoadMoreDefaultFooterView footerView = (LoadMoreDefaultFooterView) footView;
                if (visible) {
                    View progressView = footerView.findViewById(R.id.cube_views_load_more_default_footer_progressbar);
                    ViewGroup.LayoutParams params = progressView.getLayoutParams();
                    // When shown, the footer's progress view is set to 60dp high.
                    params.height = PhoneUtil.dip2px(60.0f, getContext());
                    progressView.setLayoutParams(params);
                    footerView.setFooterVisibility(View.VISIBLE);
                } else {
                    footerView.setFooterVisibility(View.GONE);
                }

            }
        } catch (Exception e) {

        }

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout arg0, View arg1, View arg2) {
        // Pull-to-refresh starts only when listView is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(arg0, listView, arg2);
    }

    @Override
    public void init() {
        super.init();

        adapter.context = getContext();
        adapter.parentView = this;
        adapter.showFooter = false;
        adapter.showDivider = true;
        adapter.showSubDivider = false;
        // The base class header is hidden; headerLayout2 inside the list takes its place, so the
        // refresh header scrolls with the rows.
        headerLayout.setVisibility(View.GONE);
        setFooterVisible(false);
        // viewParam.objectType is used as a header height in pixels.
        headerHeight = viewParam.objectType;

        headerLayout2 = new RelativeLayout(getContext());
        headerLayout2.setLayoutParams(new AbsListView.LayoutParams(-1, headerHeight));
        headerLayout2.setBackgroundResource(R.drawable.tran);
        listView.addHeaderView(headerLayout2);

        refreshHeader = new PtrClassicDefaultHeader(getContext());

        android.widget.RelativeLayout.LayoutParams headerParams = new android.widget.RelativeLayout.LayoutParams(-1, -2);
        // Pinned to the bottom of the transparent header, so the refresh header sits just above
        // the rows.
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        headerLayout2.addView(refreshHeader, headerParams);

        // Registering the header as a UI handler lets it follow the pull and refresh progress of
        // listLayout.
        this.listLayout.addPtrUIHandler((PtrUIHandler) refreshHeader);

        View headerL3 = new View(getContext());
        headerL3.setLayoutParams(new AbsListView.LayoutParams(-1, PhoneUtil.dip2px(10.0f, getContext())));
        headerL3.setBackgroundResource(R.drawable.tran);
        listView.addHeaderView(headerL3);

        bigEventHeader = new BigeventInTopicArticleSubListHeader(getContext());
        listView.addHeaderView(bigEventHeader);

        listView.setAdapter(adapter);
        listView.setBackgroundResource(R.drawable.llw);
        // topic must be set here, before loadData or onLoadMore read topic.topicId.
        topicIndex = viewParam.index;
        topic = (TopicBean) viewParam.data;
        refreshListener = (TopicView.SubListRefreshListener) viewParam.data1;
        listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
        if (contentStateLayout != null) {
            contentStateLayout.contentContainer.setPadding(0, headerHeight, 0, 0);
        }
        EventManager.getInstance().addListener(8195, eventListener);
        EventManager.getInstance().addListener(8197, eventListener);
    }

    @Override
    public void loadData() {

        // The full-page loading state appears only on the first load or when a state is already
        // shown; a refresh of a loaded list keeps its rows visible.
        if (!isLoaded() || isContentStateShown()) {
            showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
        }

        bigEventHeader.bindItem(topic, 0, null);

        page = 1;
        // read the cache only before the first load
        boolean fc = false;
        if (!isLoaded()) {
            fc = true;
        }
        API_Topic.getArticleList(topic.topicId, topicIndex, page, pageSize, responseCallback, fc, true);
        super.loadData();
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView wraps the adapter for its headers, and header rows give null data, so the null
        // checks skip taps on the headers.
        ListStateItem listItem = (ListStateItem) parent.getAdapter().getItem(position);
        if (listItem != null && listItem.data != null) {
            if (listItem.data instanceof ArticleBean) {
                ViewGT.openArticleDetails(getController(), (ArticleBean) listItem.data);
            }
        }
    }

}
