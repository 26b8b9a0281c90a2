/*
 * Shows one topic screen: a colored header with cover, title, description and favorite button,
 * above a two-page pager of article lists, with a tab bar that moves with the active list and
 * stops under the header. init picks the header color and waits for tabContainer to be measured;
 * MeasureScrollHeight then stores that height in maxScrollHeight and calls setupPages, which hands
 * it to each page. A single TabScrollListener moves tabContainer with the current list's top view
 * and calls animateHeader when the cover crosses minScrollHeight. onShow binds the cached topic
 * and requests fresh data, TopicResponse rebinds it, and FavoriteResponse applies favorite
 * changes.
 */
package com.zenrafen.android.view.topic;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.fresco.FrescoImageHelper;
import com.facebook.fresco.FrescoImageView;
import com.facebook.fresco.FrescoParam;
import com.zenrafen.android.R;
import com.zenrafen.android.dialog.MultiShareDialog;
import com.zenrafen.android.dialog.ShareDialog;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.logic.api.API_Topic;
import com.zenrafen.android.logic.bean.TopicBean;
import com.zenrafen.android.view.ViewGT;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.tabhost.scrollbottomline.BottomLineTabHost;
import org.lorralix.widget.viewpager.RDPagerAdapter;
import org.lorralix.widget.viewpager.RDViewPager;
import com.zenrafen.android.view.ContentStateLayout;
import org.json.JSONObject;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.widget.ToastHelper;
import android.graphics.Point;
import android.animation.Animator;

/**
 * Acts as its own tab, page and click listener; the nested static classes each hold a reference
 * back to it and read or write its package-private fields directly, so renaming or hiding those
 * fields breaks them.
 */
public class TopicView extends BaseView implements ViewPager.OnPageChangeListener, View.OnClickListener, BottomLineTabHost.OnTabCheckedChangeListener {
    /**
     * Taken from viewParam.data in init and changed in place by TopicResponse and
     * FavoriteResponse; setupPages gives both pages this same reference.
     */
    public TopicBean topic;
    /**
     * Fallback for colors.getColor in init, which replaces it with the picked entry;
     * applyScrollProgress scales its alpha and reuses its RGB.
     */
    public int headerColor = 0xFF233750;

    // header
    private View headerContainer; // 头部容器
    private View headerBackground; // 头部背景
    private View statusBarView; // 状态栏
    private RelativeLayout titleBar;
    private ImageView backIcon; // 头部返回按钮
    private TextView titleTextView; // 标题栏中的标题
    private TextView subtitleTextView;
    private ImageView shareIcon; // 头部分享按钮
    LinearLayout headerLayout; // 头部布局
    FrescoImageView coverImage;
    private TextView countTextView; // 数量
    private TextView titleText; // 标题
    private TextView descriptionText; // 描述
    TextView favoriteButton; // 收藏按钮
    private View divider;
    BottomLineTabHost tabHost;
    LinearLayout tabContainer; // tab容器
    View bottomBar; // 底部ContributeBar
    private RDViewPager viewPager;
    private RelativeLayout emptyLayout; // 空视图
    RDPagerAdapter pagerAdapter;
    ValueAnimator alphaAnimator; // 动画
    int minScrollHeight = 0; // 头部是否收缩的临界点
    int maxScrollHeight = 0; // “tabHost完全滑动到顶部”所需要滑动的高度

    /**
     * Index of the page shown; the scroll listener reads it to decide which list drives the tab
     * container, and onPageSelected updates it at its end.
     */
    int currentPage = 0;
    boolean favoriteRequesting = false;
    JSONResponse topicResponse = new TopicResponse(this);
    /**
     * Guards the cover image load in bindTopic; while it is false every bindTopic call reloads the
     * image and sets the click listener again.
     */
    boolean topicLoaded = false;

    /**
     * Passed to both pages as ViewParam.data1; it implements no methods and only carries this
     * view.
     */
    SubListRefreshListener refreshListener = new RefreshListener(this);

    public TopicView(Context context, ViewParam param) {
        super(context, param);
    }

    @Override
    public String getViewName() {
        return "TopicView";
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

    /**
     * Static so it lasts across TopicView instances; init compares against it to avoid giving a
     * new screen the previous header color.
     */
    public static int colorIndex = -1;

    @Override
    public void init() {
        setContentView(R.layout.view_topic);
        findViews();
        // Picks a random header color and draws once more if it matches the last one, so a repeat
        // is less likely but still possible; an empty color array would make nextInt throw.
        TypedArray colors = getResources().obtainTypedArray(R.array.default_header_colors);
        Random r = new Random();
        int range = colors.length();
        int i = r.nextInt(range);
        if (i == colorIndex) {
            i = r.nextInt(range);
        }
        colorIndex = i;
        headerColor = colors.getColor(i, headerColor);
        colors.recycle();
        headerBackground.setBackgroundColor(headerColor);
        // Indicator ratio is 24dp over half the screen width less 60dp. For a 1080px screen where
        // dip2px gives 180 for 60 and 72 for 24: width = (1080 - 180) / 2 = 450 and the ratio is
        // 72 / 450 = 0.16.
        int width = ((BaseActivity) getContext()).screenWidth;
        width = (width - PhoneUtil.dip2px(60, getContext())) / 2;
        float tabEpm = PhoneUtil.dip2px(24, getContext()) * 1.0f / width;
        tabHost.setIndicatorRatio(tabEpm);

        favoriteButton.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        bottomBar.setOnClickListener(this);

        minScrollHeight = getResources().getDimensionPixelSize(R.dimen.topic_header_normal_height);
        // Provisional value only. MeasureScrollHeight replaces it with the measured tabContainer height
        // before the pages are built.
        maxScrollHeight = minScrollHeight + PhoneUtil.dip2px(330, getContext());

        // On API 19 and later both header views grow by the status bar height, matching the
        // placeholder that adjustStatusBarHeight sizes.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            int height = PhoneUtil.getStatusBarHeight(getContext());
            maxScrollHeight += height;
            ViewGroup.LayoutParams layoutParams1 = headerBackground
                    .getLayoutParams();
            layoutParams1.height += height;
            headerBackground.setLayoutParams(layoutParams1);
            ViewGroup.LayoutParams layoutParams2 = headerContainer
                    .getLayoutParams();
            layoutParams2.height += height;
            headerContainer.setLayoutParams(layoutParams2);
        }
        // 这里需要等待tabContainer被测量，否则maxScrollHeight无法获取准确值
        UiUtil.runAfterLayout(tabContainer, new MeasureScrollHeight(this));
        getController().register(this, 1);
        // setupPages copies topic into each page's ViewParam, so it must be assigned before
        // MeasureScrollHeight runs.
        topic = (TopicBean) viewParam.data;
        // Starts expanded: titleBar is pushed down by the normal header height, the same position
        // applyScrollProgress gives at progress 1.
        setHeaderCollapsed(false);
    }

    private void findViews() {
        viewPager = (RDViewPager) findViewById(R.id.view_pager);
        headerContainer = findViewById(R.id.topic_header_container);
        headerBackground = findViewById(R.id.topic_header_bg);
        coverImage = (FrescoImageView) findViewById(R.id.image_view);

        countTextView = (TextView) findViewById(R.id.count_text);
        titleText = (TextView) findViewById(R.id.header_title_text);
        descriptionText = (TextView) findViewById(R.id.des_text);
        favoriteButton = (TextView) findViewById(R.id.collect_button);
        divider = findViewById(R.id.divider);
        tabHost = (BottomLineTabHost) findViewById(R.id.tab_host);
        tabContainer = (LinearLayout) findViewById(R.id.tab_container);
        statusBarView = findViewById(R.id.status_bar_view);
        backIcon = (ImageView) findViewById(R.id.back_image);
        titleTextView = (TextView) findViewById(R.id.title_text);
        subtitleTextView = (TextView) findViewById(R.id.subtitle_text);
        shareIcon = (ImageView) findViewById(R.id.share_image);
        headerLayout = (LinearLayout) findViewById(R.id.topic_header_layout);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar_layout);
        bottomBar = findViewById(R.id.contribute_bar);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
    }

    /**
     * Returns null if the page is not created yet, has no list_view, or the lookup throws.
     */
    ListView getSubListView(int index) {
        try {
            BaseView v = pagerAdapter.getPageView(index);
            if (v != null) {
                ListView vp = (ListView) v.findViewById(R.id.list_view);
                if (vp != null)
                    return vp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the page's headerLayout2, whose getTop the scroll listener copies into the tab
     * container's top margin; null for a page of another type or one not yet created.
     */
    final View getSubListTopView(int index) {
        try {
            BaseView v = pagerAdapter.getPageView(index);
            if (v != null && v instanceof TopicArticleSubListView) {
                return ((TopicArticleSubListView) v).headerLayout2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like getSubListView but returns the page's PtrListLayout, whose listView field receives the
     * shared scroll listener.
     */
    final PtrListLayout getPtrListLayout(int index) {
        try {
            BaseView v = pagerAdapter.getPageView(index);
            if (v != null) {
                PtrListLayout vp = (PtrListLayout) v
                        .findViewById(R.id.list_layout);
                if (vp != null)
                    return vp;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called from MeasureScrollHeight after tabContainer is measured, because each page gets
     * maxScrollHeight in ViewParam.objectType; built earlier, the pages would carry the
     * provisional value.
     */
    final void setupPages() {
        String[] tabs = {"\u6700\u65b0", "\u70ed\u95e8"};
        tabHost.setTabs(tabs);
        tabHost.updateSelection(currentPage);
        ArrayList<RDPagerAdapter.PagerParam> data = new ArrayList<RDPagerAdapter.PagerParam>();
        // Both pages use the same view class and differ only in title and index (1 and 2);
        // onPageSelected logs page 0 as new and page 1 as hot.
        ViewParam vp1 = new ViewParam(tabs[0]);
        vp1.objectType = maxScrollHeight;
        vp1.index = 1;
        vp1.data = topic;
        vp1.data1 = refreshListener;
        data.add(new RDPagerAdapter.PagerParam(TopicArticleSubListView.class, vp1));

        ViewParam vp2 = new ViewParam(tabs[1]);
        vp2.objectType = maxScrollHeight;
        vp2.index = 2;
        vp2.data = topic;
        vp2.data1 = refreshListener;
        data.add(new RDPagerAdapter.PagerParam(TopicArticleSubListView.class, vp2));
        pagerAdapter = new RDPagerAdapter(data, true);

        tabHost.setOnTabCheckedChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);

        // Shows currentPage without animation; the scroll listener is attached only after the
        // pager has laid out, since before that the page views may not exist and getPtrListLayout
        // would return null.
        onTabChecked(currentPage);
        UiUtil.runAfterLayout(viewPager, new ScrollListenerSetup(this));
    }

    @Override
    public void onTabChecked(int index) {
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passes the drag fraction to the tab host so its indicator follows the swipe.
        tabHost.scrollToTab(position, positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Attaches the shared scroll listener to the newly selected list, then scrolls that list so
     * its first item sits at the tab container's current top margin, keeping the header at the
     * same collapse level after a tab switch.
     */
    @Override
    public void onPageSelected(int position) {
        tabHost.updateSelection(position);
        if (pagerAdapter != null) {
            try {
                pagerAdapter.selectPage(position);
                PtrListLayout lis = getPtrListLayout(position);
                lis.listView.addOnScrollListener(scrollListener);
            } catch (Exception e) {

            }
        }
        ListView vp = getSubListView(position);
        getSubListTopView(position);
        // Once the listener has set it, the top margin is never less than -scrollOffset; a
        // negative value starts the list with its first item partly scrolled above the top.
        vp.setSelectionFromTop(0,
                ((RelativeLayout.LayoutParams) tabContainer.getLayoutParams()).topMargin);
        currentPage = position;
        DLOG.onEvent(UMConstant.TopicTabClick, position == 0 ? "new" : "hot");
    }

    /**
     * Called by onShow and again by TopicResponse when fresh data arrives; does nothing while
     * topic is null.
     */
    final void bindTopic() {
        if (topic != null) {
            String title = StringUtil.emptyIfNull(topic.title);
            titleText.setText("# " + title);
            descriptionText.setText(StringUtil.emptyIfNull(topic.intro));
            countTextView.setText(getResources().getString(R.string.topic_header_count_label, StringUtil.formatCount((double) topic.articleCount)));
            if (!topicLoaded) {
                FrescoParam uri = new FrescoParam(topic.icon);
                uri.DefaultImageID = TopicBean.pickPlaceholderIcon(topic);
                uri.setQiniuParam(FrescoParam.QiniuParam.C_M);
                FrescoImageHelper.getImage(uri, coverImage, null);
                coverImage.setOnClickListener(this);
            }

            // The button is disabled once the topic is favorited, so it can only add a favorite;
            // FavoriteResponse applies the same three settings after a successful request.
            favoriteButton.setText(topic.favorite ? "\u5df2\u6536\u85cf" : "\u6536\u85cf");
            favoriteButton.setSelected(topic.favorite);
            favoriteButton.setEnabled(!topic.favorite);
            // A closed topic hides the contribute bar and the footers of both pages; pages not yet
            // created are skipped, and a page of another type throws a cast error that the catch
            // swallows.
            bottomBar.setVisibility(topic.close ? View.GONE : View.VISIBLE);
            try {
                if (pagerAdapter != null) {
                    TopicArticleSubListView vs1 = (TopicArticleSubListView) pagerAdapter.getPageView(0);
                    TopicArticleSubListView vs2 = (TopicArticleSubListView) pagerAdapter.getPageView(1);
                    if (vs1 != null)
                        vs1.setFooterVisible(!topic.close);
                    if (vs2 != null)
                        vs2.setFooterVisible(!topic.close);
                }
            } catch (Exception e) {

            }
            // The title bar repeats the header title, including the "# " prefix.
            titleTextView.setText(titleText.getText());
        }
    }

    /**
     * 输入ud从0到1，对应调整标题栏的顶部margin和alpha，
     * 以及头部背景色的透明度
     */
    void applyScrollProgress(float ud) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) titleBar
                .getLayoutParams();
        // With a 150px normal height and ud 0.5: topMargin is 75, titleBar alpha 0.5, and with a
        // fully opaque headerColor the background alpha is (int)(255 * 0.5) = 127. At ud 1 the
        // title bar is transparent, pushed down one header height, and the header background is
        // clear.
        p.topMargin = (int) (ud
                * getResources().getDimensionPixelSize(
                R.dimen.topic_header_normal_height));
        titleBar.setLayoutParams(p);
        titleBar.setAlpha(1f - ud);
        int alpha = (int) (Color.alpha(headerColor) * (1f - ud));
        headerLayout.setBackgroundColor(Color.argb(alpha,
                Color.red(headerColor), Color.green(headerColor),
                Color.blue(headerColor)));
    }

    /**
     * Sets the end position without animation: collapsed gives topMargin 0 and expanded the normal
     * header height, matching applyScrollProgress at 0 and 1; alpha values are left as they are.
     */
    private void setHeaderCollapsed(boolean collapsed) {
        headerCollapsed = collapsed;
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) titleBar
                .getLayoutParams();
        p.topMargin = collapsed ? 0 : getResources().getDimensionPixelSize(
                R.dimen.topic_header_normal_height);
        titleBar.setLayoutParams(p);
    }

    boolean headerCollapsed = false;

    /**
     * A call while an animation runs only finishes it at once (end fires AlphaAnimatorEnd, which
     * also clears the field) and starts nothing; the next scroll callback can then ask again.
     * Otherwise headerCollapsed is set to the target before animating, so scroll checks see the
     * new state at once. Collapsing runs progress 1 to 0 and expanding 0 to 1, over 200 ms.
     */
    void animateHeader(boolean collapsed) {
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.end();
            alphaAnimator = null;
        } else {
            headerCollapsed = collapsed;
            alphaAnimator = collapsed ? ValueAnimator.ofFloat(1, 0) : ValueAnimator.ofFloat(0, 1);
            alphaAnimator.setDuration(200);
            alphaAnimator.addUpdateListener(new HeaderProgressUpdater(this));
            alphaAnimator.addListener(new AlphaAnimatorEnd(this));
            alphaAnimator.start();
        }
    }

    /**
     * How far tabContainer may move up before it stops; TabScrollListener computes it on its first
     * onScroll and again on each call while it is still 0.
     */
    int scrollOffset = 0;
    /**
     * One listener instance shared by every page's list, which is why onScroll compares the
     * calling list against the current page's list.
     */
    AbsListView.OnScrollListener scrollListener = new TabScrollListener(this);

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * Shows the status bar placeholder and sizes it to the status bar height on API 19 and later;
     * on older versions the placeholder keeps the layout's settings.
     */
    @Override
    protected void adjustStatusBarHeight() {
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            int height = PhoneUtil.getStatusBarHeight(getContext());
            View v = findViewById(R.id.status_bar_view);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = height;
                v.setLayoutParams(layoutParams);
            }

        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Binds the cached data first so the header is filled before the request returns; a null
        // topic makes topic.topicId throw, and the catch only prints it.
        try {
            bindTopic();
            // Refreshes from the server each time the view is shown; TopicResponse rebinds when data
            // arrives.
            API_Topic.getTopic(topic.topicId, topicResponse, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtil counts as too fast are dropped before any action.
        if (ClickUtil.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.collect_button:
                // favoriteRequesting blocks a second request until FavoriteResponse clears it in its
                // response.
                if (UserMgr.requireLogin(getContext(), null) && !favoriteRequesting) {
                    favoriteRequesting = true;
                    // The requested state is the opposite of the current one; FavoriteResponse
                    // keeps it and applies it only on success.
                    final boolean favorite = !topic.favorite;
                    API_Topic.setFavorite(topic, favorite, new FavoriteResponse(this, favorite));
                }
                break;
            case R.id.share_image:
                if (topic != null) {
                    ShareDialog.ShareObj so = new ShareDialog.ShareObj(3,
                            topic, null);
                    MultiShareDialog sd = new MultiShareDialog(getContext(), so, null);
                    sd.show();
                }

                break;
            case R.id.image_view:
                // Opens the picture browser with the icon as its only image, starting at index 0.
                if (topic != null && !StringUtil.isEmpty(topic.icon)) {
                    List<String> thumbs = new ArrayList<String>();
                    thumbs.add(topic.icon);
                    ViewGT.showBrowsePicturesDialog((Activity) getContext(), thumbs, 0, 3, null);
                }
                break;
            case R.id.contribute_bar:
                // Publishing needs UserMgr.requireLogin to return true plus a non-empty id and
                // title; the topic goes to the publish screen as a one-element list.
                if (UserMgr.requireLogin(getContext(), null) && topic != null && !StringUtil.isEmpty(topic.topicId) && !StringUtil.isEmpty(topic.title)) {
                    ArrayList<TopicBean> l = new ArrayList<TopicBean>();
                    l.add(topic);
                    ViewGT.openUgcPublish(l, true, getController());
                }
                break;
        }
    }

    /**
     * Marker type with no methods; RefreshListener is its only implementation here, and the pages
     * receive it through ViewParam.data1.
     */
    public interface SubListRefreshListener {
    }

    /**
     * Runs once tabContainer is laid out and replaces the provisional maxScrollHeight with its
     * measured height, which drops the status bar addition made in init. If tabContainer measures
     * 900px, both pages receive 900 as objectType.
     */
    static class MeasureScrollHeight implements Runnable {

        MeasureScrollHeight(TopicView topicView) {
            this.topicView = topicView;
        }

        @Override
        public void run() {
            topicView.maxScrollHeight = topicView.tabContainer.getMeasuredHeight();
            DLOG.log("TopicView", (new StringBuilder()).append("layout_scroll_height=").append(topicView.maxScrollHeight).toString());
            topicView.setupPages();
        }

        final TopicView topicView;
    }

    static class FavoriteResponse implements JSONResponse {

        FavoriteResponse(TopicView topicview, boolean flag) {
            super();
            this.topicView = topicview;
            favorite = flag;
        }

        @Override
        public void onResponse(JSONObject jsonResp, int ret, String retmsg, boolean isCache) {
            // Cleared before the result is checked, so a failed request still allows another tap.
            topicView.favoriteRequesting = false;
            if (jsonResp == null || ret != 0) {
                String errinfo;
                // The server's retmsg is shown when present; otherwise a local error string when
                // Network reports a working connection, or a random entry from the network error
                // array when it does not.
                if (StringUtil.isEmpty(retmsg)) {
                    if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK)
                        errinfo = RT.getString(R.string.net_error_local);
                    else
                        errinfo = ContentStateLayout
                                .getRandomString(R.array.array_net_error);
                } else {
                    errinfo = retmsg;
                }
                ToastHelper.show(errinfo);
            } else {
                // Success applies the requested state to the shared topic and the button, then
                // sends event 8199 with 1 when favorited or 0 otherwise, and the topic as payload.
                topicView.topic.favorite = favorite;
                topicView.favoriteButton.setText(topicView.topic.favorite ? "\u5DF2\u6536\u85CF" : "\u6536\u85CF");
                topicView.favoriteButton.setSelected(topicView.topic.favorite);
                topicView.favoriteButton.setEnabled(!topicView.topic.favorite);
                EventManager.getInstance().sendEvent(8199, topicView.topic.favorite ? 1 : 0, 0, topicView.topic);
            }
        }

        final boolean favorite;
        final TopicView topicView;
    }

    /**
     * Cached and fresh replies are handled alike since isCache is not read; a failed reply or a
     * missing data object leaves the view unchanged.
     */
    static class TopicResponse implements JSONResponse {

        TopicResponse(TopicView topicview) {
            super();
            this.topicView = topicview;
        }

        @Override
        public void onResponse(JSONObject jsonResp, int ret, String retmsg, boolean isCache) {
            if (jsonResp != null && ret == 0) {
                JSONObject jsonData = jsonResp.optJSONObject("data");
                if (jsonData != null) {
                    // fillFromJson updates the same topic object the pages were given, then the
                    // header is rebound and event 8197 is sent without payload.
                    topicView.topic.fillFromJson(jsonData);
                    topicView.bindTopic();
                    EventManager.getInstance().sendEvent(8197, 0, 0, null);
                }
            }
        }

        final TopicView topicView;
    }

    /**
     * Attaches the shared scroll listener to the first shown page after the pager lays out and
     * logs that tab; if the page or its list is missing the exception is swallowed and no listener
     * is attached until a page is selected.
     */
    static class ScrollListenerSetup implements Runnable {

        ScrollListenerSetup(TopicView topicview) {
            super();
            this.topicView = topicview;
        }

        @Override
        public void run() {
            try {
                PtrListLayout ptrListLayout = topicView.getPtrListLayout(topicView.currentPage);
                ptrListLayout.listView.addOnScrollListener(topicView.scrollListener);
                DLOG.onEvent(UMConstant.TopicTabClick, topicView.currentPage != 0 ? "hot" : "new");
            } catch (Exception exception) {
            }
        }

        final TopicView topicView;
    }

    static class RefreshListener implements TopicView.SubListRefreshListener {

        RefreshListener(TopicView topicview) {
            super();
            this.topicView = topicview;
        }

        final TopicView topicView;
    }

    static class TabScrollListener implements AbsListView.OnScrollListener {

        TabScrollListener(TopicView topicview) {
            super();
            this.topicView = topicview;
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (topicView.scrollOffset == 0) {
                // Example: maxScrollHeight 900, tabHost 120 and headerLayout 210 give scrollOffset
                // 570, so tabContainer can move up 570px and its lower 330px, the tab host height
                // plus the header height, stay on screen.
                topicView.scrollOffset = topicView.maxScrollHeight - topicView.tabHost.getMeasuredHeight() - topicView.headerLayout.getMeasuredHeight();
            }
            RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) topicView.tabContainer.getLayoutParams();
            ListView listView = topicView.getSubListView(topicView.currentPage);
            View topView = topicView.getSubListTopView(topicView.currentPage);
            // Only the current page's list moves the tab container, and only when its top view
            // exists; the top margin copies that view's top, clamped so it is never less than
            // -scrollOffset.
            if (absListView == listView && topView != null) {
                layoutparams.topMargin = topView.getTop();
                if (layoutparams.topMargin <= -topicView.scrollOffset) {
                    layoutparams.topMargin = -topicView.scrollOffset;
                }
                topicView.tabContainer.setLayoutParams(layoutparams);
            }
            // Header state flips when the cover's y from UiUtil.getRelativeLocation crosses
            // minScrollHeight: expand when collapsed and y is at or above it, collapse when
            // expanded and y is at or below it.
            Point point = UiUtil.getRelativeLocation(topicView.headerLayout, topicView.coverImage);
            if (topicView.headerCollapsed) {
                if (point.y >= topicView.minScrollHeight) {
                    topicView.animateHeader(!topicView.headerCollapsed);
                }
            } else if (point.y <= topicView.minScrollHeight) {
                topicView.animateHeader(!topicView.headerCollapsed);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            switch (scrollState) {
                // When scrolling stops with the current list's top view at 0, the header still
                // collapsed and no animation running, the header is expanded; this catches cases
                // where onScroll left it collapsed at the top.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                    ListView listView = topicView.getSubListView(topicView.currentPage);
                    View topView = topicView.getSubListTopView(topicView.currentPage);
                    if (absListView == listView && topView != null && topView.getTop() == 0 && topicView.headerCollapsed && topicView.alphaAnimator == null) {
                        topicView.animateHeader(!topicView.headerCollapsed);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        final TopicView topicView;
    }

    /**
     * Feeds each animated progress value, from 0 to 1 or back, to applyScrollProgress.
     */
    static class HeaderProgressUpdater implements ValueAnimator.AnimatorUpdateListener {

        HeaderProgressUpdater(TopicView topicview) {
            super();
            this.topicView = topicview;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            float ud = (Float) animator.getAnimatedValue();
            topicView.applyScrollProgress(ud);
        }

        final TopicView topicView;
    }

    static class AlphaAnimatorEnd implements Animator.AnimatorListener {

        AlphaAnimatorEnd(TopicView topicview) {
            super();
            this.topicView = topicview;
        }

        /**
         * Both end and cancel clear the field, which is what animateHeader and the idle check in
         * TabScrollListener test for.
         */
        public void onAnimationCancel(Animator animator) {
            topicView.alphaAnimator = null;
        }

        public void onAnimationEnd(Animator animator) {
            topicView.alphaAnimator = null;
        }

        public void onAnimationRepeat(Animator animator) {
        }

        public void onAnimationStart(Animator animator) {
        }

        final TopicView topicView;
    }

    /**
     * Sets the bottom bar's alpha from the animated value; topicView is not set by the constructor
     * and must be assigned before the animator runs.
     */
    static class BottomBarAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {
        TopicView topicView;

        BottomBarAlphaUpdater() {
            super();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            float alpha = (Float) animator.getAnimatedValue();
            topicView.bottomBar.setAlpha(alpha);
        }
    }
}
