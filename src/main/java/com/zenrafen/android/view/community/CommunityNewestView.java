/*
 * Shows a community feed that mixes articles, topics and ads below a ticker carousel of focus
 * items and a sort picker. loadData resets the page counter and requests both the resource list
 * and the focus list. listResponse turns resources into ListStateItems tagged with
 * RecommendAdapter view types; it replaces the rows on page 1, appends them on later pages, and
 * moves page forward when more remain. The page and sortType fields are shared between requests,
 * responses and the sort menu. Taps on rows and ticker items open article details, topics or
 * links, depending on the data type and startMode.
 */
package com.zenrafen.android.view.community;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoParam;
import com.facebook.fresco.FrescoParam.QiniuParam;
import com.zenrafen.android.R;
import com.zenrafen.android.adapter.ListStateItem;
import com.zenrafen.android.adapter.RecommendAdapter;
import com.zenrafen.android.adapter.RecommendAdapter.RecommendItemType;
import com.zenrafen.android.logic.LinkScheme;
import com.zenrafen.android.logic.api.API_Community;
import com.zenrafen.android.logic.bean.ADBean;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.FocusBean;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.pop.PopMenu;
import com.zenrafen.android.pop.PopMenuParam;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ContentStateLayout.ContentStateType;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lorralix.RDBaseAdapter;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.UiUtil.OnItemClickProxy;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.TickerHeader;
import org.lorralix.widget.TickerHeader.TickerPagerViewAdapter;
import org.lorralix.widget.TickerHeader.TickerheaderHandle;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

public class CommunityNewestView extends BaseListView implements
        OnClickListener, OnItemClickListener {

    /**
     * Holds every feed row; init links it back to this view through parentView.
     */
    RecommendAdapter adapter = new RecommendAdapter(getContext());

    TickerHeader tickerHeader;
    View headerView;

    /**
     * The sort widgets live in the inflated header and stay null until initViews runs on it in
     * init.
     */
    private TextView sortLabel;
    private ImageView sortArrow;
    private LinearLayout sortLayout;

    // 1: newest reply, 3: newest publish
    public int sortType = 1;

    /**
     * page is the next page to request: loadData resets it to 1, and listResponse increments it
     * only after a successful, non-cached response that reports more items.
     */
    int page = 1;
    int pageSize = 20;

    public CommunityNewestView(Context context, ViewParam params) {
        super(context, params);
    }

    /**
     * Must run on the inflated header before updateSortText, which dereferences sortLabel.
     */
    private void initViews(View parent) {
        sortLabel = (TextView) parent.findViewById(R.id.community_sort_label);
        sortArrow = (ImageView) parent.findViewById(R.id.community_sort_arrow);
        sortLayout = (LinearLayout) parent.findViewById(R.id.community_sort_linear);
    }

    /**
     * Only sortType 1 gets the newest-reply label; any other value, including 3, gets
     * newest-publish.
     */
    final void updateSortText() {
        if (sortType == 1) {
            sortLabel.setText("最新回复");
        } else {
            sortLabel.setText("最新发布");
        }
    }

    @Override
    public String getViewName() {
        return "CommunityNewestView";
    }

    @Override
    public void onContentStateChanged(ContentStateType type, View view) {
        super.onContentStateChanged(type, view);
        // Reloads when the state view changes to anything but Loading, such as Empty or an error;
        // Loading is excluded because loadData itself shows that state.
        if (type != ContentStateType.Loading) {
            loadData();
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Requests the current page, which listResponse has already advanced past the last loaded
        // page; the flags differ from loadData's, which passes true as the last argument.
        API_Community.getResourceList(sortType, null, page, pageSize,
                listResponse, false, false);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Tests listView rather than the content argument, so pull-to-refresh starts only when the
        // list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void init() {
        super.init();
        headerLayout.setVisibility(View.GONE);

        // Row taps go through OnItemClickProxy, which wraps this view's onItemClick.
        listView.setOnItemClickListener(new OnItemClickProxy(this));

        tickerHeader = new TickerHeader(getContext());
        tickerHeader.setHandle(tickerHandle);
        tickerHeader.setRatio(2.5f);
        // Header order matters: the ticker sits first and the sort header second, and both count
        // toward list positions in onItemClick.
        listView.addHeaderView(tickerHeader);
        headerView = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_community_newest_header, null);
        initViews(headerView);
        listView.addHeaderView(headerView);
        sortLayout.setOnClickListener((OnClickListener) this);

        listView.setAdapter(adapter);
        listLayout.disableWhenHorizontalMove(true);
        // 110dp is converted to pixels for the refresh header offset.
        listLayout.setHeaderOffset(PhoneUtil.dip2px(110f, getContext()));
        adapter.parentView = this;
        // Overrides the field default of 1, so the screen starts sorted by newest publish;
        // updateSortText works here only because initViews ran earlier.
        sortType = 3;
        updateSortText();
    }

    @Override
    public void loadData() {
        // A spinner is shown on the first load or when a state view is already up, so a pull
        // refresh over visible rows keeps the list on screen.
        if (!isLoaded() || isContentStateShown()) {
            showContentState(ContentStateType.Loading, 0, null);
        }
        // page must be 1 before this request because listResponse treats page 1 as replacing all
        // rows.
        page = 1;
        API_Community.getResourceList(sortType, null, page, pageSize,
                listResponse, !isLoaded(), true);
        // The focus list for the ticker is fetched alongside the feed with argument 3.
        API_Community.getFocusList(3, focusResponse,
                !isLoaded());
        super.loadData();
    }

    @Override
    public void onShow() {
        super.onShow();
        // The ticker scrolls only while the view is shown; onHide stops it.
        tickerHeader.startScroll();
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    @Override
    public void onHide() {
        super.onHide();
        tickerHeader.stopScroll();
    }

    JSONResponse listResponse = new JSONResponse() {
        @Override
        public void onResponse(JSONObject obj, int status, String msg, boolean cached) {
            // Every response, success or not, clears the loading state and ends refresh and
            // load-more; on success loadMoreFinish is called again with the real hasNext.
            hideContentState();
            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false, false);
            if (obj != null && status == 0) {
                // The label is refreshed on the first page so it follows a sortType changed
                // through the menu.
                if (page == 1) {
                    updateSortText();
                }
                JSONObject data = obj.optJSONObject("data");
                // A missing data object gives a total of 0, which forces hasNext to false.
                long t = data == null ? 0 : data.optLong("total");
                JSONArray array = data == null ? null : data.optJSONArray("resources");
                JSONObject resource;
                int type;
                ArrayList<ListStateItem> ds = new ArrayList<ListStateItem>();
                // A missing resources array leaves ds empty, which on page 1 leads to the Empty
                // state.
                for (int index = 0; array != null && index < array.length(); index++) {
                    resource = array.optJSONObject(index);
                    if (resource == null)
                        continue;

                    // The type comes from the outer wrapper and the payload from its nested
                    // resource; entries missing either are skipped.
                    type = resource.optInt("type");
                    resource = resource.optJSONObject("resource");
                    if (resource == null)
                        continue;
                    // Types 1, 2 and 3 become rows; any other type is dropped without a row.
                    switch (type) {
                        case 1:
                            // 文章
                            ArticleBean article = new ArticleBean()
                                    .fillFromJson(resource);

                            // A listType outside 1 to 5 leaves viewType at 0, which is the ordinal
                            // of the first RecommendItemType constant.
                            int viewType = 0;
                            switch (article.listType) {
                                case 1:
                                    // 大封面
                                    viewType = RecommendItemType.ARTICLE_BIG_COVER
                                            .ordinal();
                                    break;
                                case 2:
                                    // 小封面
                                    viewType = RecommendItemType.ARTICLE_SMALL_COVER
                                            .ordinal();
                                    break;
                                case 3:
                                    // 视频
                                    viewType = RecommendItemType.ARTICLE_VIDEO
                                            .ordinal();
                                    break;
                                case 4:
                                    // 音频
                                    viewType = RecommendItemType.ARTICLE_AUDIO
                                            .ordinal();
                                    break;
                                case 5:
                                    // feedUGC
                                    viewType = RecommendItemType.ARTICLE_FEEDUGC
                                            .ordinal();
                                    break;
                            }

                            ListStateItem item = new ListStateItem<ArticleBean>(article);
                            item.viewType = viewType;
                            ds.add(item);
                            break;
                        case 2:
                            // 专题
                            TopicBean topic = new TopicBean()
                                    .fillFromJson(resource);
                            ds.add(new ListStateItem<TopicBean>(topic,
                                    RecommendItemType.TOPIC.ordinal()));
                            break;
                        case 3:
                            // 广告
                            ADBean ad = new ADBean().fillFromJson(resource);
                            ds.add(new ListStateItem<ADBean>(ad,
                                    RecommendItemType.AD_SMALL.ordinal()));
                            break;
                    }
                }
                // An empty first page shows the Empty state and leaves the adapter's old items in
                // place.
                if (page == 1) {// 第一页
                    if (ds == null || ds.size() <= 0) {
                        showContentState(ContentStateType.Empty, 0, null);
                    } else {
                        adapter.clearItems();
                        adapter.addItems(ds);
                        // Invalidated rather than changed, because the whole item set was
                        // replaced.
                        adapter.notifyDataSetInvalidated();
                    }
                } else {
                    adapter.addItems(ds);
                    adapter.notifyDataSetChanged();
                }
                // For example, on page 2 with pageSize 20 and total 45, 40 < 45 so page becomes 3;
                // with a total of 40 there is no next page. A cached response never enables
                // load-more.
                boolean hasNext = page * pageSize < t && !cached;
                listLayout.loadMoreFinish(false, hasNext);
                if (hasNext) {
                    page++;
                }
            } else if (page == 1 && adapter.getCount() == 0) {
                ContentStateType errType = status == -2 ? ContentStateType.NetErr
                        : ContentStateType.LoadErr;
                showContentState(errType, 0, null);
            }
        }
    };

    JSONResponse focusResponse = new JSONResponse() {
        @Override
        public void onResponse(JSONObject obj, int status, String msg, boolean cached) {
            // focusList stays null when data or focuses is missing or empty, and that null is
            // still passed to the ticker.
            if (obj != null && status == 0) {
                ArrayList<FocusBean> focusList = null;
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    JSONArray focuses = data.optJSONArray("focuses");
                    if (focuses != null && focuses.length() > 0) {
                        focusList = FocusBean.parseList(focuses);
                    }
                }
                tickerHeader.setData(focusList);
            }
        }
    };

    TickerheaderHandle tickerHandle = new TickerheaderHandle() {

        @Override
        public View getGalleryItemView(RDBaseAdapter adapter, int wrapPageIndex,
                View convertView, ViewGroup parent) {
            // A cell is created only when none is recycled: a Fresco view sized to the ticker's
            // item height, which the cast to SimpleDraweeView below relies on.
            if (convertView == null) {
                convertView = FrescoImageHelper.createView(getContext());
                convertView.setLayoutParams(new Gallery.LayoutParams(
                        Gallery.LayoutParams.MATCH_PARENT, tickerHeader.getItemHeight()));
            }
            // The wrapped page index is passed straight to the ticker adapter's getItem.
            FocusBean focusBean = (FocusBean) adapter.getItem(wrapPageIndex);
            FrescoParam param = new FrescoParam(focusBean.picture,
                    QiniuParam.Z_MAX_L);
            param.DefaultImageID = R.drawable.empty_greyinfo_bg;
            FrescoImageHelper.getImage(param, (SimpleDraweeView) convertView, null);
            return convertView;
        }

        @Override
        public View getPagerView(
                TickerPagerViewAdapter adapter,
                int viewIndex, View convertView,
                ViewGroup parent) {
            // Pager views are not customised; the recycled view is returned as is.
            return convertView;
        }

        @Override
        public void onTickerClick(Object object, View view) {
            try {
                if (object != null && object instanceof FocusBean) {
                    FocusBean focusBean = (FocusBean) object;
                    // startMode 2 opens linkUrl as a web URL; any other mode routes it through
                    // LinkScheme. Any exception is printed rather than thrown.
                    if (focusBean.startMode == 2) {
                        ViewGT.openUrl(getContext(), focusBean.linkUrl);
                    } else {
                        LinkScheme.open(getContext(), focusBean.linkUrl, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored for all clickable ids.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.top_search_flag:
                ViewGT.openSearch(getController(), "", false);
                break;
            case R.id.community_sort_linear:
                // The sort menu opens only when no refresh or load-more is running, so a sort
                // change cannot overlap a request that shares page.
                if (!listLayout.isRefreshing() && !listLayout.isLoadingMore()
                        && !listLayout.isAutoRefreshing()) {
                    Spanned label_newest_reply,label_newest_publish;
                    // The active sort is drawn in green and the other option in grey.
                    if(sortType==1){
                        label_newest_reply =Html.fromHtml("<font color='#34E6A5'>最新回复</font>");
                        label_newest_publish =Html.fromHtml("<font color='#D8D8D8'>最新发布</font>");
                    }else{
                        label_newest_reply =Html.fromHtml("<font color='#D8D8D8'>最新回复</font>");
                        label_newest_publish =Html.fromHtml("<font color='#34E6A5'>最新发布</font>");
                    }
                    PopMenu menu = new PopMenu(getContext(), v);
                    ArrayList<PopMenuParam> items = new ArrayList<PopMenuParam>();
                    // Menu ids 0 and 1 are mapped to sortType 1 and 3 in menuItemClickListener.
                    items.add(new PopMenuParam(label_newest_reply,
                            null, null, 0));
                    items.add(new PopMenuParam(label_newest_publish,
                           null, null, 1));
                    menu.setItems(items);
                    menu.setItemClickListener(menuItemClickListener);
                    menu.show();
                }
                break;
            default:
                break;
        }
    }

    PopMenu.OnMenuItemClickListener menuItemClickListener = new PopMenu.OnMenuItemClickListener() {
        @Override
        public void onItemClick(int v, View anchor, PopMenuParam item) {
            // The switch uses the PopMenuParam id, not the index argument v; sortType is changed
            // before autoRefresh so that the reload uses the new order.
            switch (item.id) {
                case 0:
                    // 最新回复
                    sortType = 1;
                    listLayout.autoRefresh();
                    break;
                case 1:
                    // 最新发布
                    sortType = 3;
                    listLayout.autoRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        try {
            // Positions include the two header views, so the item is read through the list's own
            // adapter, which accounts for them; header positions return null and are skipped.
            ListStateItem item = (ListStateItem) parent.getAdapter().getItem(
                    position);
            if (item != null && item.data != null) {
                if (item.data instanceof ArticleBean) {
                    ViewGT.openArticleDetails(getController(),
                            (ArticleBean) item.data);
                } else if (item.data instanceof TopicBean) {
                    ViewGT.openTopic(getController(), (TopicBean)item.data);
                } else if (item.data instanceof ADBean) {
                    // Ads follow the same startMode rule as ticker items, but they use outLink.
                    if (((ADBean) item.data).startMode == 2) {
                        ViewGT.openUrl(getContext(),
                                ((ADBean) item.data).outLink);
                    } else {
                        LinkScheme
                                .open(getContext(), ((ADBean) item.data).outLink, true);
                    }
                    // Each ad tap is logged with the community_new label after the link opens.
                    DLOG.onEvent(UMConstant.AdClick, "community_new");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
