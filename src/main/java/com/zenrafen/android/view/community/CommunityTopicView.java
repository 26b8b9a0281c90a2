/*
 * Builds a community list screen with an image ticker as the list header, then the signed-in
 * user's favorite topics, then paged recommended topics. loadData starts three requests (focus
 * images, up to three favorites, and page one of topics), and each callback stores its own slice
 * of data. The favorite and topic callbacks call updateList, which rebuilds every adapter row from
 * favoriteTopics and recommendTopics. Pull-to-refresh, content-state changes and some events
 * reload everything, while load-more fetches the page that topicsCallback last advanced to. Event
 * listeners added in initViews are removed on detach, and ticker scrolling follows onResume and
 * onPause.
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
import com.zenrafen.android.adapter.RecommendAdapter.RecommendItemType;
import com.zenrafen.android.logic.LinkScheme;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Community;
import com.zenrafen.android.logic.api.API_Topic;
import com.zenrafen.android.logic.bean.ADBean;
import com.zenrafen.android.logic.bean.ArticleBean;
import com.zenrafen.android.logic.bean.FocusBean;
import com.zenrafen.android.logic.bean.TopicBean;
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
import org.lorralix.runtime.event.EventListener;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.TickerHeader;
import org.lorralix.widget.cobe.loadmore.LoadMoreContainer;
import org.lorralix.widget.cobe.ptr.PtrDefaultHandler;
import org.lorralix.widget.cobe.ptr.PtrFrameLayout;

/**
 * Row clicks reach onItemClick through a UiUtil.OnItemClickProxy wrapping this view, and ticker
 * clicks reach tickerHandle.
 */
public class CommunityTopicView extends BaseListView implements AdapterView.OnItemClickListener {
    RecommendAdapter adapter = new RecommendAdapter(getContext());
    TickerHeader tickerHeader;

    /**
     * Holds at most three topics because loadData requests page 1 with size 3. It is null while
     * signed out, which makes updateList skip the favorites section.
     */
    ArrayList<TopicBean> favoriteTopics;
    /**
     * The server total, which may exceed the list size. It decides whether the favorites tag row
     * gets a click handler.
     */
    int favoriteTotal;

    // Events 4097 and 4098 reload the list; 8199 defers a refresh to onResume.
    EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(int id, int param1, int param2, Object data1) {
            switch (id) {
                case 4097:
                case 4098:
                    loadData();
                    break;
                case 8199:
                    needRefresh = true;
                    break;

            }
        }
    };

    public CommunityTopicView(Context context, ViewParam param) {
        super(context, param);

    }

    @Override
    public String getViewName() {
        return "CommunityTopicView";
    }

    @Override
    public void onContentStateChanged(ContentStateType stateType, View errorView) {
        super.onContentStateChanged(stateType, errorView);
        // Any change to a state other than Loading triggers a reload. A change into Loading is
        // ignored.
        if (stateType != ContentStateType.Loading) {
            loadData();
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        // Uses the page value that topicsCallback already advanced past the last loaded page. It
        // passes false for both flags, whereas loadData passes true as the last one.
        API_Topic.getTopicList(page, pageSize, ofCurrentLoad(topicsCallback), false, false);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Pulling is allowed only when listView can no longer scroll up, checked against listView
        // rather than the passed content view.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void initViews() {
        super.initViews();

        // The inherited header is hidden in favor of the ticker added as a list header.
        this.headerLayout.setVisibility(GONE);

        listView.setOnItemClickListener(new UiUtil.OnItemClickProxy(this));
        tickerHeader = new TickerHeader(getContext());
        tickerHeader.setHandle(tickerHandle);
        tickerHeader.setRatio(2.5f);
        listView.addHeaderView(tickerHeader);
        listView.setAdapter(adapter);

        listLayout.setRefreshEnabled(true);
        // The 110dp offset is converted to pixels for the current screen density.
        listLayout.setHeaderOffset(PhoneUtil.dip2px(110f, getContext()));

        adapter.parentView = this;

        // Each registration here is paired with a removal in onDetachedFromWindow. Without those
        // removals the EventManager would keep calling into a detached view.
        EventManager.getInstance().addListener(4097, eventListener);
        EventManager.getInstance().addListener(4098, eventListener);
        EventManager.getInstance().addListener(8199, eventListener);
    }

    @Override
    public void loadData() {
        needRefresh = false;
        // The Loading overlay covers the list only on the first load or when an error or empty
        // state is already showing. Otherwise the current rows stay visible during the refresh.
        if (!this.isLoaded() || this.isContentStateShown())
            showContentState(ContentStateType.Loading, 0, null);

        // !isLoaded() is true only before the first load completes, so only that first call passes
        // true for these flags.
        API_Community.getFocusList(4, focusesCallback, !this.isLoaded());

        if (UserMgr.getInstance().isLogin())
            API_Topic.getFavoriteList(1, 3, favoriteTopicsCallback, !this.isLoaded(), true);
        else {
            if (favoriteTopics != null)
                favoriteTopics.clear();
            favoriteTopics = null;
        }

        // Resetting page to 1 before the request makes topicsCallback replace recommendTopics
        // instead of appending to it.
        page = 1;
        beginLoad();
        API_Topic.getTopicList(page, pageSize, ofCurrentLoad(topicsCallback), !this.isLoaded(), true);

        super.loadData();
    }

    @Override
    public void onResume() {
        super.onResume();

        tickerHeader.startScroll();
        if (needRefresh)
            listLayout.autoRefresh();
    }

    @Override
    public Object getTag() {
        return this.getViewName();
    }

    @Override
    public void onPause() {
        super.onPause();

        tickerHeader.stopScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventManager.getInstance().removeListener(4097, eventListener);
        EventManager.getInstance().removeListener(4098, eventListener);
        EventManager.getInstance().removeListener(8199, eventListener);
    }

    JSONResponse favoriteTopicsCallback = new JSONResponse() {
        @Override
        public void onResponse(JSONObject json, int errCode, String msg, boolean local) {
            try {
                // If "data" is missing, the exception is swallowed and the previous favorites stay
                // in place.
                if (json != null && errCode == 0) {
                    JSONObject data = json.optJSONObject("data");
                    favoriteTotal = data.optInt("total", 0);
                    JSONArray array = data.optJSONArray("list");
                    favoriteTopics = TopicBean.parseList(array);
                    updateList();
                }
            } catch (Exception e) {

            }
        }
    };

    ArrayList<TopicBean> recommendTopics;
    int page = 1;
    int pageSize = 20;
    JSONResponse topicsCallback = new JSONResponse() {
        @Override
        public void onResponse(JSONObject json, int errCode, String msg, boolean local) {
            // Both indicators are stopped first so a failed or unparsable response cannot leave a
            // spinner running. loadMoreFinish is called again below once canLoad is known.
            listLayout.refreshComplete();
            listLayout.loadMoreFinish(false, false);
            if (json != null && errCode == 0) {
                JSONObject data = json.optJSONObject("data");
                int total = data.optInt("total");
                ArrayList<TopicBean> lst = TopicBean.parseList(data.optJSONArray("list"));
                // When the first page comes back empty, the Empty state is shown and
                // recommendTopics keeps its old contents.
                if (page == 1) {
                    if (lst != null && lst.size() > 0) {
                        if (recommendTopics == null)
                            recommendTopics = new ArrayList<>();
                        else
                            recommendTopics.clear();

                        recommendTopics.addAll(lst);
                        updateList();
                        hideContentState();
                    } else
                        showContentState(ContentStateType.Empty, 0, null);
                } else {
                    recommendTopics.addAll(lst);
                    updateList();
                }
                // Example with pageSize 20 and total 45: page 1 gives 20<45, so page becomes 2;
                // page 2 gives 40<45, so page becomes 3; page 3 gives 60<45, which is false, so
                // load-more stops. A cached (local) response never enables load-more.
                boolean canLoad = (page * pageSize < total) && !local;
                listLayout.loadMoreFinish(false, canLoad);
                if (canLoad)
                    page++;
            } else {
                // On failure the rows are rebuilt from whatever data is already held.
                updateList();
            }
        }
    };

    JSONResponse focusesCallback = new JSONResponse() {
        @Override
        public void onResponse(JSONObject json, int errCode, String msg, boolean local) {
            if (json != null && errCode == 0) {
                ArrayList<FocusBean> lst = null;
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONArray array = data.optJSONArray("focuses");
                    if (array != null && array.length() > 0) {
                        lst = FocusBean.parseList(array);
                    }
                }
                // lst stays null when there is no data or the focuses array is empty, and that
                // null is passed to the ticker.
                tickerHeader.setData(lst);
            }
        }
    };


    boolean needRefresh = false;

    /**
     * Rebuilds the full row list on every call, in a fixed order: a tag row and the favorites,
     * then a tag row and the recommended topics. Null topics are skipped.
     */
    final void updateList() {
        ArrayList<ListStateItem> lst = new ArrayList<>();

        if (favoriteTopics != null && favoriteTopics.size() > 0 && UserMgr.getInstance().isLogin()) {
            ListStateItem itemlist = new ListStateItem(null, RecommendItemType.LISTTAG_B.ordinal());
            itemlist.key = "我的收藏";
            itemlist.state = 0;
            // The tag becomes clickable only when more favorites exist than the three that were
            // fetched.
            if (favoriteTotal > 3) {
                itemlist.extra = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // isFastClick filters out rapid repeat taps so the favorites screen is not
                        // opened twice.
                        if (!ClickUtil.isFastClick())
                            ViewGT.openMyFavorites(getController(), 1);
                    }
                };
            }
            lst.add(itemlist);
            for (TopicBean tp : favoriteTopics) {
                if (tp != null)
                    lst.add(new ListStateItem(tp, RecommendItemType.TOPIC.ordinal()));
            }
        }

        if (recommendTopics != null && recommendTopics.size() > 0) {
            ListStateItem itemlist = new ListStateItem(null, RecommendItemType.LISTTAG_B.ordinal());
            itemlist.key = "推荐话题";
            itemlist.state = 0;

            lst.add(itemlist);
            for (TopicBean data : recommendTopics) {
                if (data != null)
                    lst.add(new ListStateItem(data, RecommendItemType.TOPIC.ordinal()));
            }
        }

        // During the first-page response page is still 1 because topicsCallback increments it
        // after updateList, so the adapter is invalidated. Later calls, including favorites that
        // arrive after page 1 loaded, use notifyDataSetChanged.
        adapter.clearItems();
        adapter.addItems(lst);
        if (page == 1)
            adapter.notifyDataSetInvalidated();
        else
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // parent.getAdapter() is the ListView's header-wrapping adapter, so positions are
            // offset by the ticker header. The header itself yields a null item, which the check
            // below skips.
            Object obj = ((ListStateItem) parent.getAdapter().getItem(position));
            if (obj != null && ((ListStateItem) obj).data != null) {
                if (((ListStateItem) obj).data instanceof ArticleBean)
                    ViewGT.openArticleDetails(getController(), (ArticleBean) ((ListStateItem) obj).data);
                else if (((ListStateItem) obj).data instanceof TopicBean)
                    ViewGT.openTopic(getController(), (TopicBean) ((ListStateItem) obj).data);
                else if (((ListStateItem) obj).data instanceof ADBean) {
                    // A startMode of 2 opens outLink as a URL, and any other value routes it
                    // through LinkScheme. Both paths log the ad click.
                    if (((ADBean) ((ListStateItem) obj).data).startMode == 2)
                        ViewGT.openUrl(getContext(), ((ADBean) ((ListStateItem) obj).data).outLink);
                    else
                        LinkScheme.open(this.getContext(), ((ADBean) ((ListStateItem) obj).data).outLink, true);
                    DLOG.onEvent(UMConstant.AdClick, "community_topic");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    TickerHeader.TickerheaderHandle tickerHandle = new TickerHeader.TickerheaderHandle() {
        @Override
        public View getGalleryItemView(RDBaseAdapter adapter, int index, View sender, ViewGroup itemView) {
            View image = sender;
            // A recycled view passed in as sender is reused. A new one is created only when there
            // is none, sized to the ticker's item height.
            if (image == null) {
                image = FrescoImageHelper.createView(getContext());
                image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, tickerHeader.getItemHeight()));

            }
            FocusBean data = (FocusBean) adapter.getItem(index);
            // The focus picture is requested with the Z_MAX_L variant, and the gray drawable is
            // shown until it loads.
            FrescoParam param = new FrescoParam(data.picture, FrescoParam.QiniuParam.Z_MAX_L);
            param.DefaultImageID = R.drawable.shape_gray_drak;
            FrescoImageHelper.getImage(param, (SimpleDraweeView) image, null);
            return image;
        }

        @Override
        public View getPagerView(TickerHeader.TickerPagerViewAdapter adapter, int index, View sender, ViewGroup itemView) {
            // Pager views are passed through unchanged, and images come only from
            // getGalleryItemView.
            return sender;
        }

        @Override
        public void onTickerClick(Object sender, View itemView) {
            try {
                // Applies the same startMode rule as ad rows, but uses the focus item's linkUrl.
                if (sender != null && sender instanceof FocusBean) {
                    FocusBean focus = ((FocusBean) sender);
                    if (focus.startMode == 2)
                        ViewGT.openUrl(getContext(), focus.linkUrl);
                    else
                        LinkScheme.open(getContext(), focus.linkUrl, true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
