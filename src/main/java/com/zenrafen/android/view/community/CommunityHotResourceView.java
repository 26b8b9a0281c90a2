/*
 * Shows a paged feed of community resources (articles, topics and ads) below an auto-scrolling
 * banner of focus items, and opens the matching screen when an entry is tapped. loadData resets
 * paging and requests the first resource page and the focus list together. refreshResponse parses
 * each resource page and either replaces the list (first page) or appends to it, then advances
 * page and cursor for the next onLoadMore call. focusResponse fills the banner. initViews must run
 * before loading, resume or pause, because it creates the header they use.
 */
package com.zenrafen.android.view.community;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter;
import com.zenrafen.android.logic.LinkScheme;
import com.zenrafen.android.logic.api.API_Community;
import com.zenrafen.android.logic.bean.ADBean;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.FocusBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.TickerHeader;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class CommunityHotResourceView extends BaseListView implements AdapterView.OnItemClickListener {

    /**
     * Built at field initialization, so it exists before initViews attaches it to listView and
     * sets its parentView.
     */
    RecommendAdapter adapter = new RecommendAdapter(getContext());
    /**
     * One-based number of the next page to request; reset to 1 on every full load and raised only
     * after a successful page that leaves more to fetch.
     */
    int page = 1;
    int pageSize = 20;
    /**
     * Paging token taken from the "sn" field of the last successful resource response and sent
     * back on load-more; null means start from the beginning.
     */
    String cursor = null;

    public CommunityHotResourceView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "CommunityHotResourceView";
    }

    @Override
    public void onContentStateChanged(ContentStateLayout.ContentStateType type, View v) {
        super.onContentStateChanged(type, v);
        // Every state change except entering Loading starts a fresh load.
        if (type != ContentStateLayout.ContentStateType.Loading)
            loadData();
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Sends the cursor and page left by the previous successful response, so it continues
        // where that page ended.
        API_Community.getResourceList(2, cursor, page, pageSize, ofCurrentLoad(refreshResponse), false, false);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pull-to-refresh is judged on listView rather than the content view passed in, so it
        // starts only when the list can be pulled down.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void initViews() {
        super.initViews();
        // The base header layout is hidden; the ticker banner added below serves as the list
        // header instead.
        headerLayout.setVisibility(GONE);
        listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
        header = new TickerHeader(getContext());
        header.setHandle(headerHandle);
        header.setRatio(2.5f);
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listLayout.setAutoLoadMore(true);
        // The 110dp offset is converted to pixels for the current screen density.
        listLayout.setHeaderOffset(PhoneUtil.dip2px(110.0f, getContext()));
        adapter.parentView = this;
    }

    @Override
    public void loadData() {
        // The loading overlay appears only on a first load or while an empty or error view is
        // visible, so a pull-to-refresh over a filled list keeps the list on screen.
        if (!isLoaded() || isContentStateShown()) {
            showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
        }
        page = 1;
        cursor = null;
        beginLoad();
        // isLoaded() is read here, before super.loadData() runs.
        API_Community.getResourceList(2, cursor, page, pageSize, refreshResponse, !isLoaded(), true);
        // Uses the same flag as the resource request above, written as a conditional instead of a
        // negation.
        API_Community.getFocusList(2, focusResponse, isLoaded() ? false : true);
        super.loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        header.startScroll();
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void onPause() {
        super.onPause();
        header.stopScroll();
    }

    JSONResponse refreshResponse = new JSONResponse() {

        @Override
        public void onResponse(JSONObject jsonObject, int errorCode, String errorMessage, boolean isPending) {
            // Every response first clears the state view and stops both the refresh and the
            // load-more indicators; load-more is re-enabled below only on success.
            hideContentState();
            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false, false);
            if (jsonObject != null && errorCode == 0) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                // A missing data object is treated as an empty page, which on the first page leads
                // to the Empty state.
                if (dataObj == null)
                    dataObj = new JSONObject();
                long total = dataObj.optLong("total");
                cursor = dataObj.optString("sn");
                JSONArray resources = dataObj.optJSONArray("resources");
                ArrayList beanList = new ArrayList<>();
                // Null entries and entries without a resource object are skipped, as is any type
                // other than 1, 2 or 3.
                for (int index = 0; resources != null && index < resources.length(); index++) {
                    JSONObject resObj = resources.optJSONObject(index);
                    if (resObj == null)
                        continue;
                    int resType = resObj.optInt("type");
                    JSONObject resourceObj = resObj.optJSONObject("resource");
                    if (resourceObj == null)
                        continue;
                    switch (resType) {
                        case 1://资讯
                            ArticleBean bean = new ArticleBean().fillFromJson(resourceObj);
                            int resId = 0;
                            // A listType outside 1 to 5 leaves resId at 0, the ordinal of the
                            // first RecommendItemType constant.
                            if (bean.listType == 1)//大图
                                resId = RecommendAdapter.RecommendItemType.ARTICLE_BIG_COVER.ordinal();
                            else if (bean.listType == 2)//小图
                                resId = RecommendAdapter.RecommendItemType.ARTICLE_SMALL_COVER.ordinal();
                            else if (bean.listType == 3)//视频
                                resId = RecommendAdapter.RecommendItemType.ARTICLE_VIDEO.ordinal();
                            else if (bean.listType == 4)//音频
                                resId = RecommendAdapter.RecommendItemType.ARTICLE_AUDIO.ordinal();
                            else if (bean.listType == 5)//ugc
                                resId = RecommendAdapter.RecommendItemType.ARTICLE_FEEDUGC.ordinal();
                            ListStateItem<ArticleBean> stateItem = new ListStateItem<ArticleBean>(bean);
                            stateItem.viewType = resId;
                            beanList.add(stateItem);
                            break;
                        case 2://专题
                            TopicBean topicBean = new TopicBean().fillFromJson(resourceObj);
                            beanList.add(new ListStateItem(topicBean, RecommendAdapter.RecommendItemType.TOPIC.ordinal()));
                            break;
                        case 3://广告
                            ADBean adbean = new ADBean().fillFromJson(resourceObj);
                            beanList.add(new ListStateItem(adbean, RecommendAdapter.RecommendItemType.AD_SMALL.ordinal()));
                            break;
                        default:
                            break;
                    }
                }
                // Page 1 means this answers a full load; an empty first page shows the Empty state
                // and leaves the existing items in the adapter.
                if (page == 1) {// 刷新
                    if (beanList != null && beanList.size() > 0) {
                        adapter.clearItems();
                        adapter.addItems(beanList);
                        adapter.notifyDataSetInvalidated();
                    } else {// 暂无数据
                        showContentState(ContentStateLayout.ContentStateType.Empty, 0, null);
                    }
                } else {// 加载更多
                    adapter.addItems(beanList);
                    adapter.notifyDataSetChanged();
                }
                // For example, with total 45 and pageSize 20: page 1 gives 20 < 45, so load-more
                // is enabled and page becomes 2; page 2 gives 40 < 45, so page becomes 3; page 3
                // gives 60, which is not below 45, so load-more stays off. A pending response
                // never enables it or advances page.
                boolean loadMoreEnable = page * pageSize < total && !isPending;
                listLayout.loadMoreFinish(false, loadMoreEnable);
                if (loadMoreEnable) {
                    page++;
                }
            } else {
                // A failure shows an error view only when the list is still empty after a
                // first-page request; a failed load-more keeps the current items. Error code -2
                // maps to NetErr and any other code to LoadErr.
                if (page == 1 && adapter.getCount() == 0) {
                    ContentStateLayout.ContentStateType contentStateType = ContentStateLayout.ContentStateType.LoadErr;
                    if (errorCode == -2)
                        contentStateType = ContentStateLayout.ContentStateType.NetErr;
                    showContentState(contentStateType, 0, null);
                }
            }
        }
    };

    JSONResponse focusResponse = new JSONResponse() {

        @Override
        public void onResponse(JSONObject jsonObject, int errorCode, String errorMessage, boolean isPending) {
            if (jsonObject != null && errorCode == 0) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                ArrayList<FocusBean> beans = null;
                if (dataObject != null) {
                    JSONArray focus_lis = dataObject.optJSONArray("focuses");
                    if (focus_lis != null && focus_lis.length() > 0)
                        beans = FocusBean.parseList(focus_lis);
                }
                // beans stays null when data or focuses is missing or empty, and that null is
                // passed to the header.
                header.setData(beans);
            }
        }
    };

    TickerHeader header;
    TickerHeader.TickerheaderHandle headerHandle = new TickerHeader.TickerheaderHandle() {

        @Override
        public View getGalleryItemView(RDBaseAdapter baseAdapter, int index, View convertView, ViewGroup parent) {
            // A new image view is created only when there is no view to recycle; recycled views
            // keep their layout parameters and only get a new image.
            if (convertView == null) {
                SimpleDraweeView imgView = FrescoImageHelper.createView(getContext());
                convertView = imgView;
                // Each gallery item takes the header's item height, which follows the 2.5 ratio
                // set in initViews.
                convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, header.getItemHeight()));
            }
            FocusBean focusBean = (FocusBean) baseAdapter.getItem(index);
            FrescoParam param = new FrescoParam(focusBean.picture, FrescoParam.QiniuParam.Z_MAX_L);
            // The default gallery drawable is set as the fallback image for each banner item.
            param.DefaultImageID = R.drawable.default_gallery;
            FrescoImageHelper.getImage(param, (SimpleDraweeView) convertView, null);
            return convertView;
        }

        @Override
        public View getPagerView(TickerHeader.TickerPagerViewAdapter pagerViewAdapter, int index, View convertView, ViewGroup parent) {

            // Returns the recycled view unchanged; the banner items come from getGalleryItemView.
            return convertView;
        }

        @Override
        public void onTickerClick(Object o, View convertView) {
            try {
                if (o != null && o instanceof FocusBean) {
                    FocusBean fBean = (FocusBean) o;
                    // startMode 2 opens linkUrl with ViewGT.openUrl; any other value routes it
                    // through LinkScheme.open. Any exception is printed and the tap is ignored.
                    if (fBean.startMode == 2)//外部
                        ViewGT.openUrl(getContext(), fBean.linkUrl);
                    else
                        LinkScheme.open(getContext(), fBean.linkUrl, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        try {
            // Reading from the parent's adapter keeps positions aligned with the ticker header row
            // added in initViews; that row's item is null, so the check below returns for it.
            ListStateItem stateItem = (ListStateItem) parent.getAdapter().getItem(position);
            if (stateItem == null || stateItem.data == null)
                return;
            if (stateItem.data instanceof ArticleBean)
                ViewGT.openArticleDetails(getController(), (ArticleBean) stateItem.data);
            else if (stateItem.data instanceof TopicBean) {
                ViewGT.openTopic(getController(), (TopicBean) stateItem.data);
            } else if (stateItem.data instanceof ADBean) {
                // Ads use the same startMode rule as banner items, but open outLink instead of
                // linkUrl.
                if (((ADBean) stateItem.data).startMode == 2)//外部
                    ViewGT.openUrl(getContext(), ((ADBean) stateItem.data).outLink);
                else
                    LinkScheme.open(getContext(), ((ADBean) stateItem.data).outLink, true);
                // Only ad clicks are logged, tagged with the "community_hot" source.
                DLOG.onEvent(UMConstant.AdClick, "community_hot");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
