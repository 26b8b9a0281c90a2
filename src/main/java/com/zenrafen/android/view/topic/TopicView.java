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

public class TopicView extends BaseView implements ViewPager.OnPageChangeListener, View.OnClickListener, BottomLineTabHost.OnTabCheckedChangeListener {
    public TopicBean topic;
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

    int currentPage = 0;
    boolean favoriteRequesting = false;
    JSONResponse topicResponse = new TopicView$3(this);
    boolean topicLoaded = false;

    SubListRefreshListener refreshListener = new TopicView$5(this);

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

    public static int colorIndex = -1;

    @Override
    public void init() {
        // findViews must run first, because every step below uses the fields it fills.
        setContentView(R.layout.view_topic);
        findViews();
        TypedArray colors = getResources().obtainTypedArray(R.array.default_header_colors);
        Random r = new Random();
        int range = colors.length();
        // The pick is redrawn only once when it matches the previous topic page's color, so the
        // same color can still come up twice in a row.
        int i = r.nextInt(range);
        if (i == colorIndex) {
            i = r.nextInt(range);
        }
        colorIndex = i;
        headerColor = colors.getColor(i, headerColor);
        colors.recycle();
        headerBackground.setBackgroundColor(headerColor);
        // Width of one tab, taken as half the screen after 60dp of margins. At 1080px and density
        // 3, that is (1080 - 180) / 2 = 450px.
        int width = ((BaseActivity) getContext()).screenWidth;
        width = (width - PhoneUtil.dip2px(60, getContext())) / 2;
        // Indicator width as a fraction of the tab width. At density 3, 24dp = 72px, so 72 / 450 =
        // 0.16.
        float tabEpm = PhoneUtil.dip2px(24, getContext()) * 1.0f / width;
        tabHost.setIndicatorRatio(tabEpm);

        favoriteButton.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        bottomBar.setOnClickListener(this);

        minScrollHeight = getResources().getDimensionPixelSize(R.dimen.topic_header_normal_height);
        // Provisional value only. TopicView$1 replaces it with the measured tabContainer height
        // before the pages are built.
        maxScrollHeight = minScrollHeight + PhoneUtil.dip2px(330, getContext());

        // From API 19 on, the status bar height is added to both header views and to the scroll
        // height, so the header reaches under the status bar.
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
        UiUtil.runAfterLayout(tabContainer, new TopicView$1(this));
        getController().register(this, 1);
        topic = (TopicBean) viewParam.data;
        // Starts expanded, with the title bar pushed down by the normal header height.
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
        divider = (View) findViewById(R.id.divider);
        tabHost = (BottomLineTabHost) findViewById(R.id.tab_host);
        tabContainer = (LinearLayout) findViewById(R.id.tab_container);
        statusBarView = (View) findViewById(R.id.status_bar_view);
        backIcon = (ImageView) findViewById(R.id.back_image);
        titleTextView = (TextView) findViewById(R.id.title_text);
        subtitleTextView = (TextView) findViewById(R.id.subtitle_text);
        shareIcon = (ImageView) findViewById(R.id.share_image);
        headerLayout = (LinearLayout) findViewById(R.id.topic_header_layout);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar_layout);
        bottomBar = (View) findViewById(R.id.contribute_bar);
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
     * Only TopicArticleSubListView pages have a top view; any other page gives null.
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
     * Called only once the tab container is measured, because each page receives maxScrollHeight
     * through objectType. Both tabs use the same list class and differ by index 1 and 2.
     */
    final void setupPages() {
        String[] tabs = {"\u6700\u65b0", "\u70ed\u95e8"};
        tabHost.setTabs(tabs);
        tabHost.updateSelection(currentPage);
        ArrayList<RDPagerAdapter.PagerParam> data = new ArrayList<RDPagerAdapter.PagerParam>();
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

        // Selects the saved page without animation, since the listener may not fire for the
        // initial item.
        onTabChecked(currentPage);
        UiUtil.runAfterLayout(viewPager, new TopicView$4(this));
    }

    @Override
    public void onTabChecked(int index) {
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabHost.scrollToTab(position, positionOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        tabHost.updateSelection(position);
        if (pagerAdapter != null) {
            try {
                pagerAdapter.selectPage(position);
                PtrListLayout lis = getPtrListLayout(position);
                // The header scroll tracking follows whichever page is shown, so the new page's
                // list gets the shared listener.
                lis.listView.addOnScrollListener(scrollListener);
            } catch (Exception e) {

            }
        }
        ListView vp = getSubListView(position);
        getSubListTopView(position);
        // Starts the newly shown list at the tab container's current offset, so the header does
        // not jump when switching tabs.
        vp.setSelectionFromTop(0,
                ((RelativeLayout.LayoutParams) tabContainer.getLayoutParams()).topMargin);
        currentPage = position;
        DLOG.onEvent(UMConstant.TopicTabClick, position == 0 ? "new" : "hot");
    }

    /**
     * Safe to call again after each topic refresh; does nothing while topic is null.
     */
    final void bindTopic() {
        if (topic != null) {
            String title = StringUtil.emptyIfNull(topic.title);
            titleText.setText("# " + title);
            descriptionText.setText(StringUtil.emptyIfNull(topic.intro));
            countTextView.setText(getResources().getString(R.string.topic_header_count_label, StringUtil.formatCount((double) topic.articleCount)));
            // The cover image and its click handler are set only while topicLoaded is false.
            if (!topicLoaded) {
                FrescoParam uri = new FrescoParam(topic.icon);
                uri.DefaultImageID = TopicBean.pickPlaceholderIcon(topic);
                uri.setQiniuParam(FrescoParam.QiniuParam.C_M);
                FrescoImageHelper.getImage(uri, coverImage, null);
                coverImage.setOnClickListener(this);
            }

            favoriteButton.setText(topic.favorite ? "\u5df2\u6536\u85cf" : "\u6536\u85cf");
            favoriteButton.setSelected(topic.favorite);
            // A favorited topic disables the button, so it can only add a favorite, never remove
            // one.
            favoriteButton.setEnabled(!topic.favorite);
            bottomBar.setVisibility(topic.close ? View.GONE : View.VISIBLE);
            // Pages may not exist yet; their footers are synced only when the adapter has built
            // them.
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
     * If an animation is running, this call only finishes it and starts nothing, so a later call
     * is needed to switch state.
     */
    void animateHeader(boolean collapsed) {
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.end();
            alphaAnimator = null;
        } else {
            headerCollapsed = collapsed;
            // Collapsing runs 1 to 0, ending at margin 0, which is the same end state as
            // setHeaderCollapsed(true).
            alphaAnimator = collapsed ? ValueAnimator.ofFloat(1, 0) : ValueAnimator.ofFloat(0, 1);
            alphaAnimator.setDuration(200);
            alphaAnimator.addUpdateListener(new TopicView$7(this));
            alphaAnimator.addListener(new TopicView$8(this));
            alphaAnimator.start();
        }
    }

    int scrollOffset = 0;
    AbsListView.OnScrollListener scrollListener = new TopicView$6(this);

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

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
        try {
            bindTopic();
            // Refreshes from the server each time the view is shown; TopicView$3 rebinds when data
            // arrives.
            API_Topic.getTopic(topic.topicId, topicResponse, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps.
        if (ClickUtil.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.collect_button:
                // favoriteRequesting blocks a second request until TopicView$2 clears it in its
                // response.
                if (UserMgr.requireLogin(getContext(), null) && !favoriteRequesting) {
                    favoriteRequesting = true;
                    final boolean favorite = !topic.favorite;
                    API_Topic.setFavorite(topic, favorite, new TopicView$2(this, favorite));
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
                if (topic != null && !StringUtil.isEmpty(topic.icon)) {
                    List<String> thumbs = new ArrayList<String>();
                    thumbs.add(topic.icon);
                    ViewGT.showBrowsePicturesDialog((Activity) getContext(), thumbs, 0, 3, null);
                }
                break;
            case R.id.contribute_bar:
                // Publishing needs a logged-in user and a topic with both id and title present.
                if (UserMgr.requireLogin(getContext(), null) && topic != null && !StringUtil.isEmpty(topic.topicId) && !StringUtil.isEmpty(topic.title)) {
                    ArrayList<TopicBean> l = new ArrayList<TopicBean>();
                    l.add(topic);
                    ViewGT.openUgcPublish(l, true, getController());
                }
                break;
        }
    }

    /**
     * Declares no methods and is used as a type for the listener passed to each sub list.
     */
    public interface SubListRefreshListener {
    }
}
