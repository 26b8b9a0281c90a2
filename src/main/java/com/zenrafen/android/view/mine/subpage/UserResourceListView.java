/*
 * Shows a paged, pull-to-refresh list of a user's resources inside a list view that carries a
 * spacer header of configurable height and a 10dp divider above the items. initViews reads its
 * setup from the ViewParam: header height, list kind, resource type and listener. After that,
 * loadData requests page 1 and onLoadMore requests the page held in pageNo. Both kinds of request
 * report to the single responseHandler, which replaces or appends adapter items, decides whether
 * more pages exist and advances pageNo, or shows an empty or error state. Read-article records are
 * submitted on each reload and when the view leaves the window.
 */
package com.zenrafen.android.view.mine.subpage;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.ResourceAdapter;
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.AreaBean;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.ProductBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.topic.TopicView.SubListRefreshListener;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrClassicAppNameHeader;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * 通用资源列表
 */
public class UserResourceListView extends BaseListView implements AdapterView.OnItemClickListener {

    /**
     * Built with the context available at field initialization; initViews assigns getContext()
     * again and sets the display flags before the adapter is attached to the list.
     */
    ResourceAdapter adapter = new ResourceAdapter(getContext());

    PtrClassicAppNameHeader refreshHeader;
    public RelativeLayout headerContainer;
    /**
     * Height in pixels of the header container; initViews takes it from viewParam.objectType and
     * also uses it as the top padding of the content state views.
     */
    int headerHeight = 0;

    /**
     * 区分在哪里使用
     */
    int listType = 0;
    /**
     * 资源类型
     */
    String resourceType = null;

    SubListRefreshListener subListRefreshListener;

    /**
     * Next page to request: loadData resets it to 1, and responseHandler advances it only when
     * another page exists, so onLoadMore asks for the page after the last one loaded.
     */
    int pageNo = 1;
    int pageSize = 20;

    public UserResourceListView(Context mainContext, ViewParam param) {
        super(mainContext, param);
    }


    @Override
    public String getViewName() {
        return "UserResourceListView";
    }

    /**
     * Needs initViews to have created headerContainer first; otherwise the exception from the null
     * container is caught and only printed.
     */
    public void setHeaderHeight(int headerHeight) {
        try {
            this.headerHeight = headerHeight;
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerContainer
                    .getLayoutParams();
            layoutParams.height = this.headerHeight;
            headerContainer.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showContentState(ContentStateLayout.ContentStateType stateType, int errorType,
                                  String errorStr) {
        super.showContentState(stateType, errorType, errorStr);
    }

    @Override
    public void onContentStateChanged(ContentStateLayout.ContentStateType stateType, View targetView) {
        super.onContentStateChanged(stateType, targetView);
        // A state other than Loading or Empty, such as LoadErr or NetErr, triggers a fresh page-1
        // load. Loading is excluded because loadData shows it itself, and Empty is excluded so an
        // empty result does not request again.
        if (stateType != ContentStateLayout.ContentStateType.Loading
                && stateType != ContentStateLayout.ContentStateType.Empty) {
            loadData();
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Uses the pageNo already advanced by the previous response; listType 0 and 1 match the
        // requests made in loadData, and any other value sends no request.
        switch (listType) {
            case 0:
                API_User.getUserResources(resourceType, pageNo, pageSize, responseHandler, false, true);
                break;
            case 1:
                API_User.getUserResourcesOfKind(resourceType, 2, pageNo, pageSize, responseHandler, false, true);
                break;
        }
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view,
                                     View view2) {
        // Tests listView rather than the passed content view, so a pull-down starts only when the
        // list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, listView, view2);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void initViews() {
        super.initViews();
        adapter.context = getContext();
        adapter.showAuthor = false;
        adapter.parentView = this;
        adapter.showComments = true;
        adapter.showBottomLine = true;
        adapter.setRecordReads(true);
        // The base header is hidden because the refresh header lives inside headerContainer
        // instead; the list keeps it shown at a 45dp offset while refreshing.
        headerLayout.setVisibility(View.GONE);
        listLayout.setKeepHeaderWhenRefresh(true);
        listLayout.setOffsetToKeepHeaderWhileLoading(PhoneUtil.dip2px((float) 45.0, getContext()));

        // objectType of the ViewParam carries the header height in pixels; for example 300 gives a
        // 300px header and 300px of top padding on the state views.
        headerHeight = this.viewParam.objectType;
        headerContainer = new RelativeLayout(getContext());
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        // Both header views are added before setAdapter, so list positions 0 and 1 are these
        // headers and adapter items start at position 2.
        listView.addHeaderView(headerContainer);

        //这里设置下拉刷新头
        refreshHeader = new PtrClassicAppNameHeader(getContext());
        RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Bottom alignment keeps the refresh indicator at the lower edge of the header, just above
        // the list items.
        lParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        headerContainer.addView(refreshHeader, lParam);
        listLayout.addPtrUIHandler(refreshHeader);

        View vvv = new View(getContext());
        vvv.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, PhoneUtil.dip2px(10, getContext())));
        vvv.setBackgroundResource(R.color.view_background);
        listView.addHeaderView(vvv);
        listView.setAdapter(adapter);
        listView.setBackgroundResource(R.color.white);

        // listType, resourceType and the sub-list listener come from the ViewParam fields index,
        // type and data1. listType 0 uses getUserResources, and 1 uses getUserResourcesOfKind with
        // kind 2.
        listType = viewParam.index;
        resourceType = viewParam.type;
        subListRefreshListener = (SubListRefreshListener) viewParam.data1;

        listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));

        // 状态视图内容下移到头部高度之下
        if (contentStateLayout != null) {
            contentStateLayout.contentContainer.setPadding(0, headerHeight, 0, 0);
        }
    }

    @Override
    public void loadData() {
        // Loading is shown only on the first load or while an empty or error state is visible; a
        // pull-to-refresh over existing items keeps them on screen.
        if (!isLoaded() || isContentStateShown()) {
            showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
        }
        // Read records are submitted before the list is replaced, and pageNo returns to 1 so that
        // responseHandler clears the items instead of appending.
        adapter.submitReadArticles();
        pageNo = 1;
        switch (listType) {
            case 0:
                // isLoaded() is read before super.loadData() runs.
                API_User.getUserResources(resourceType, pageNo, pageSize, responseHandler, !isLoaded(), true);
                break;
            case 1:
                API_User.getUserResourcesOfKind(resourceType, 2, pageNo, pageSize, responseHandler, !isLoaded(), true);
                break;
        }
        super.loadData();
    }

    JSONResponse responseHandler = new JSONResponse() {

        @Override
        public void onResponse(JSONObject data, int statusCode, final String errorMsg,
                               boolean flagLocation) {
            // Both the refresh and the load-more indicators are stopped first, whatever the
            // outcome. On success, loadMoreFinish is called again below with the real has-more
            // flag.
            hideContentState();
            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false, false);
            if (data != null && statusCode == 0) {
                JSONObject joData = data.optJSONObject("data");
                long total = joData.optLong("total");

                ArrayList<ListStateItem> itemList = ResourceAdapter.buildListItems(AreaBean.parseResources(joData
                        .optJSONArray("resources")), null, UserResourceListView.this);
                // Page 1 replaces all items and scrolls to the top; an empty first page switches
                // to the Empty state.
                if (pageNo == 1) {// 重置
                    adapter.clearItems();
                    adapter.addItems(itemList);
                    listView.setSelectionFromTop(0, 0);

                    adapter.notifyDataSetChanged();
                    if (itemList == null || itemList.size() == 0) {
                        showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
                    }
                } else {
                    adapter.addItems(itemList);
                    adapter.notifyDataSetChanged();
                }
                // With pageSize 20 and total 45: page 1 gives 20<45 and pageNo becomes 2, and page
                // 2 gives 40<45 and pageNo becomes 3. Page 3 gives 60<45, which is false, so
                // loading more stops and pageNo stays 3.
                boolean moreEnable = pageNo * pageSize < total;
                // A set flagLocation turns off further loading whatever the total is.
                if (flagLocation) {
                    moreEnable = !flagLocation;
                }
                listLayout.loadMoreFinish(false, moreEnable);
                if (moreEnable) {
                    ++pageNo;
                }
            } else {
                // A failure shows LoadErr, or NetErr for status -2, only for a first-page request
                // with nothing listed; a failed refresh or load-more leaves the existing items in
                // place.
                if (pageNo == 1) {
                    if (adapter.getCount() == 0) {
                        ContentStateLayout.ContentStateType errStateType = ContentStateLayout.ContentStateType.LoadErr;
                        if (statusCode == -2) {
                            errStateType = ContentStateLayout.ContentStateType.NetErr;
                        }
                        showContentState(errStateType, 0, null);
                    }
                }
            }
        }
    };

    @Override
    public void onHide() {
        super.onHide();

    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Submits the read records gathered since the last loadData once the view leaves the
        // window.
        adapter.submitReadArticles();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            final long id) {
        // getItem goes through the list's wrapping adapter, so taps on the two header views yield
        // null and the check below ignores them.
        ListStateItem clickItem = (ListStateItem) parent.getAdapter().getItem(
                position);
        if (clickItem != null && clickItem.data != null) {
            if (clickItem.data instanceof ArticleBean) {
                ArticleBean clickArticle = (ArticleBean) clickItem.data;
                // 文章
                ViewGT.openArticleDetails(getController(), clickArticle);
            } else if (clickItem.data instanceof ProductBean) {//商品
            }

        }
    }

}
