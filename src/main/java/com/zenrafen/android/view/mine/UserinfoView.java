/*
 * Shows a user's profile page: a colored header with avatar, name and signature, and follow
 * controls for type 4 users, above a pager of one or two article lists. init binds the views and
 * picks the header color, then loadData shows a loading state and requests the profile.
 * userInfoCallback parses the reply into user and, on the first success, builds the pager through
 * setupPager once the tab host has been measured. One shared scroll listener, attached to the
 * current page's list, moves the sticky layout with that list's header and animates the title
 * layout when the avatar crosses the header's top. The tab host and view pager keep each other in
 * step through onTabChecked and onPageSelected, and currentTab tells the scroll listener which
 * page to follow.
 */
package com.zenrafen.android.view.mine;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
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
import com.zenrafen.android.logic.api.API_User;
import com.zenrafen.android.logic.bean.UserBean;
import com.zenrafen.android.view.ContentStateLayout;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.mine.subpage.UserArticleListView;
import com.zenrafen.android.view.topic.TopicView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.lorralix.http.JSONResponse;
import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.net.Network;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.PhoneUtil;
import org.lorralix.util.StringUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseActivity;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.ToastHelper;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.tabhost.scrollbottomline.BottomLineTabHost;
import org.lorralix.widget.viewpager.RDPagerAdapter;
import org.lorralix.widget.viewpager.RDViewPager;

public class UserinfoView extends BaseView implements ViewPager.OnPageChangeListener,
        View.OnClickListener, BottomLineTabHost.OnTabCheckedChangeListener
{
    /**
     * Static, so it is shared by every instance; it holds the color index used by the last profile
     * opened so init can try to avoid repeating it, and -1 means none has been picked yet.
     */
    public static int lastColorIndex = -1;
    private ImageView topBgIcon;
    private TextView titleView;
    private TextView subTitleView;
    private ImageView shareButton;
    private RDViewPager viewPager;
    private ImageView followIcon;
    private TextView nameView;
    private TextView signView;
    TextView fansCountView;
    FrescoImageView avatarView;
    TextView followButton;
    BottomLineTabHost tabHost;
    RDPagerAdapter pagerAdapter;
    private LinearLayout infoLayout;
    private RelativeLayout titleBar;
    private View placeholderView;
    LinearLayout headerContainer;
    RelativeLayout tabLayout;
    LinearLayout stickyLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout headerBar;
    private View statusBarView;
    private RelativeLayout topTitleLayout;
    //data
    public UserBean user;
    /**
     * True from the start of a follow request until its reply arrives; while set, further taps on
     * the follow button send nothing.
     */
    boolean followPending;
    int headerTopMargin = 0;
    /**
     * Opaque default that init replaces with a random entry of user_favor_colors;
     * updateHeaderScroll scales only its alpha when fading the header.
     */
    public int headerBgColor = 0xff233750;
    /**
     * Pixel height handed to each page as objectType. It starts at 330dp, gains the status bar
     * height on KitKat and later, and loses 42dp when the tab row is hidden; e.g. at density 2
     * with a 48px status bar: 660 + 48 = 708, or 708 - 84 = 624 without tabs.
     */
    int scrollHeight = 0;
    /**
     * Index of the page whose list the scroll listener follows; set by setupPager and
     * onPageSelected.
     */
    int currentTab = 0;
    /**
     * Any failure (null json, non-zero errcode or no data object) falls through to an error state,
     * NetErr when the network is down and LoadErr otherwise. Later successful replies only refresh
     * the header views.
     */
    JSONResponse userInfoCallback = new JSONResponse()
    {
        @Override
        public void onResponse(JSONObject json, int errcode, String errmsg,
                boolean cache)
        {
            if (json != null && errcode == 0)
            {
                JSONObject data = json.optJSONObject("data");
                if (data != null)
                {
                    user.parseJson(data);
                    if (!dataLoaded)
                    {
                        // Set before the deferred path so a second reply arriving before layout
                        // takes the else branch instead of scheduling a second pager setup.
                        dataLoaded = true;
                        // A measured height of 0 means the tab host has not been laid out yet, so
                        // the same three steps run after its layout instead.
                        if (tabHost.getMeasuredHeight() > 0)
                        {
                            setupPager();
                            updateUserInfo();
                            hideContentState();
                        }
                        else
                        {
                            UiUtil.runAfterLayout(tabHost, new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setupPager();
                                    updateUserInfo();
                                    hideContentState();
                                }
                            });
                        }
                    }
                    else
                    {
                        updateUserInfo();
                        hideContentState();
                    }
                    // Skips the error handling below once the data has been applied.
                    return;
                }
            }
            //err
            if (Network.getNetworkMode() != Network.NetworkMode.NET_WORK_OK)
            {
                showContentState(ContentStateLayout.ContentStateType.NetErr, 0, null);
            }
            else
            {
                showContentState(ContentStateLayout.ContentStateType.LoadErr, 0, null);
            }
        }
    };
    boolean dataLoaded = false;
    /**
     * Finds the list_view inside the adapter page at index. Returns null when the page or list is
     * absent, or when the lookup throws, e.g. pagerAdapter is still null because setupPager has
     * not run.
     */
    private ListView getListViewAt(int index)
    {
        try
        {
            BaseView v = pagerAdapter.getPageView(index);
            if (v != null)
            {
                ListView listview = (ListView) v.findViewById(R.id.list_view);
                if (listview != null)
                {
                    return listview;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    public UserinfoView(Context context, ViewParam param)
    {
        super(context, param);
    }
    /**
     * Ratio runs from 0 to 1. The title layout's top margin becomes the layout height times ratio,
     * its alpha 1 - ratio, and the header background alpha is scaled by 1 - ratio; e.g. a 200px
     * height at ratio 0.5 gives margin 100, alpha 0.5, and background alpha 255 becomes 127.
     */
    private void updateHeaderScroll(float ratio)
    {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topTitleLayout.getLayoutParams();
        int top = (int) ((float) getResources().getDimensionPixelSize(
                R.dimen.user_info_layout_height) * ratio);
        params.topMargin = top;
        topTitleLayout.setLayoutParams(params);
        topTitleLayout.setAlpha(1 - ratio);
        // fade the header background with the scroll ratio
        int color = Color.argb((int) (Color.alpha(headerBgColor) * (1 - ratio)),
                Color.red(headerBgColor), Color.green(headerBgColor),
                Color.blue(headerBgColor));
        headerContainer.setBackgroundColor(color);
    }
    boolean headerCollapsed = false;
    /**
     * Jumps straight to the end margin without animating and leaves alpha and background alone;
     * false gives the full-height margin, matching ratio 1 in updateHeaderScroll.
     */
    private void setHeaderCollapsed(boolean collapse)
    {
        headerCollapsed = collapse;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topTitleLayout.getLayoutParams();
        int top = collapse ? 0 : getResources().getDimensionPixelSize(
                R.dimen.user_info_layout_height);
        params.topMargin = top;
        topTitleLayout.setLayoutParams(params);
    }
    /**
     * The running header animation, or null; the end and cancel listeners clear it, and the scroll
     * listener checks it for null before expanding.
     */
    ValueAnimator animator;
    /**
     * If an animation is running, this call only ends it, which jumps to its final value and nulls
     * the field through the end listener, and starts nothing new. Otherwise it records the target
     * state and animates the ratio over 200 ms, from 1 to 0 when collapsing and from 0 to 1 when
     * expanding.
     */
    private void animateHeader(final boolean collapse)
    {
        if (animator != null && animator.isRunning())
        {
            animator.end();
            animator = null;
        }
        else
        {
            // Set at the start, so during the animation the scroll listener already sees the
            // target state and does not ask for the same change again.
            this.headerCollapsed = collapse;
            animator = collapse ? ValueAnimator.ofFloat(1f, 0f) : ValueAnimator
                    .ofFloat(0f, 1f);
            animator.setDuration(200).addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener()
                    {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation)
                        {
                            // The animated value is a Float; it is read back through its string
                            // form.
                            float val = Float.valueOf(animation
                                    .getAnimatedValue().toString());
                            updateHeaderScroll(val);
                        }
                    });
            animator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }
                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    animator = null;
                }
                @Override
                public void onAnimationCancel(Animator animation)
                {
                    animator = null;
                }
            });
            animator.start();
        }
    }
    /**
     * Fills the header from user and does nothing when user is null. For type 4 users a non-empty
     * authInfo replaces the signature, and an empty result falls back to user_no_signature; e.g.
     * type 4 with empty authInfo and empty signature shows that fallback text.
     */
    final void updateUserInfo()
    {
        if (user != null)
        {
            nameView.setText(StringUtil.emptyIfNull(user.nickname));
            String sign = StringUtil.emptyIfNull(user.signature);
            if (user.userType == 4 && !StringUtil.isEmpty(user.authInfo))
            {
                sign = user.authInfo;
            }
            if (StringUtil.isEmpty(sign))
            {
                sign = RT.getString(R.string.user_no_signature);
            }
            signView.setText(sign);
            String url = user.avatar;
            // The avatar is loaded through Fresco with avatar_empty as the default image and the
            // C_M Qiniu parameter.
            FrescoParam param = new FrescoParam(url);
            param.DefaultImageID = R.drawable.avatar_empty;
            param.setQiniuParam(FrescoParam.QiniuParam.C_M);
            FrescoImageHelper.getImage(param, avatarView, null);
            // The title bar repeats the name text that was just set.
            titleView.setText(nameView.getText());
            // Follow icon, button and count appear only for type 4 users and are hidden for all
            // others.
            if (user.userType == 4)
            {
                followIcon.setVisibility(View.VISIBLE);
                followButton.setVisibility(View.VISIBLE);
                fansCountView.setVisibility(View.VISIBLE);
                fansCountView.setText(StringUtil.formatCount((double) user.fanCount)
                        + " 关注");
                if (user.followed)
                {
                    followButton.setText("已关注");
                    followButton.setSelected(true);
                    // Enabled only while not followed, so once followed the button takes no more
                    // taps.
                    followButton.setEnabled(!user.followed);
                }
                else
                {
                    followButton.setText("关注");
                    followButton.setSelected(false);
                    followButton.setEnabled(!user.followed);
                }
            }
            else
            {
                followIcon.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);
                fansCountView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Type 2 and 4 users get two pages; all others get one page with the tab row hidden. Each page
     * receives scrollHeight as objectType, index 1 or 2, the userId as type and refreshListener as
     * data1. For type 4 the start tab is 0 when already followed and 1 otherwise.
     */
    final void setupPager()
    {
        boolean ispgc = user.userType == 2
                || user.userType == 4;
        DLOG.log("cccmax", "makeview ispgc=" + ispgc);
        if (!ispgc)
        {
            currentTab = 0;
            tabLayout.setVisibility(View.GONE);
            // Removes the hidden tab row's 42dp from the height the page content is sized against.
            scrollHeight -= PhoneUtil.dip2px(42, getContext());
        }
        DLOG.log("cccmax", "layout_scroll_height=" + scrollHeight);
        final String[] titles = new String[]
        { "最新", "热门" };
        tabHost.setTabs(titles);
        // Selection is set again below because currentTab can change once the pages are chosen.
        tabHost.updateSelection(currentTab);
        ArrayList<RDPagerAdapter.PagerParam> list = new ArrayList<RDPagerAdapter.PagerParam>();
        ViewParam param0 = new ViewParam(titles[0]);
        param0.objectType = scrollHeight;
        param0.index = 1;
        param0.type = user.userId;
        param0.data1 = refreshListener;
        list.add(new RDPagerAdapter.PagerParam(UserArticleListView.class, param0));
        if (ispgc)
        {
            ViewParam param1 = new ViewParam(titles[1]);
            param1.objectType = scrollHeight;
            param1.index = 2;
            param1.type = user.userId;
            param1.data1 = refreshListener;
            list.add(new RDPagerAdapter.PagerParam(UserArticleListView.class, param1));

            if (user.userType == 4)
            {
                if (user.followed)
                {
                    currentTab = 0;
                }
                else
                {
                    currentTab = 1;
                }
            }
        }
        pagerAdapter = new RDPagerAdapter(list, true);
        tabHost.setOnTabCheckedChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        // Moves the pager to the start tab without a smooth scroll.
        onTabChecked(currentTab);
        tabHost.updateSelection(currentTab);
        final boolean pgc = ispgc;
        // The page's list exists only after layout, so the scroll listener is attached then. If no
        // refresh layout is found, the null result throws and the exception is swallowed.
        UiUtil.runAfterLayout(viewPager, new Runnable()
        {
            @Override
            public void run()
            {
                try{
                    final PtrListLayout plv = getRefreshLayoutAt(currentTab);
                    plv.listView.addOnScrollListener(scrollListener);
                    if (pgc)
                    {
                        DLOG.onEvent(UMConstant.PgcUserTabClick, currentTab == 0 ? "new" : "hot");
                    }
                }catch(Exception e)
                {
                }
            }
        });
        dataLoaded = true;
    }
    @Override
    public String getViewName()
    {
        return "UserinfoView";
    }
    @Override
    public void init()
    {
        setContentView(R.layout.layout_userinfo);
        bindViews();
        //topbar bgcolor
        TypedArray array = getResources().obtainTypedArray(R.array.user_favor_colors);
        Random rand = new Random();
        int idx = rand.nextInt(array.length());
        if (idx == lastColorIndex)
        {
            idx = rand.nextInt(array.length());
        }
        lastColorIndex = idx;
        headerBgColor = array.getColor(idx, headerBgColor);
        array.recycle();
        titleBar.setBackgroundColor(headerBgColor);
        // The context must be a BaseActivity, or this cast throws. Each of the two tabs gets half
        // the screen width minus 60dp of padding, and the indicator ratio is 24dp over that; e.g.
        // 1080px at density 3 gives (1080 - 180) / 2 = 450 and 72 / 450 = 0.16.
        int width = ((BaseActivity) getContext()).screenWidth;
        int tabw = (width - PhoneUtil.dip2px(30 * 2, getContext())) / 2;
        int indicatorw = PhoneUtil.dip2px(24, getContext());
        float ratio = (float) (indicatorw * 1.0f / tabw);
        tabHost.setIndicatorRatio(ratio);
        shareButton.setOnClickListener(this);
        headerTopMargin = (int) getResources().getDimensionPixelSize(
                R.dimen.user_info_layout_height);
        scrollHeight = PhoneUtil.dip2px(330, getContext());
        // On KitKat and later the status bar height is added to scrollHeight, the title bar height
        // and the avatar's top margin, so all three clear the status bar by the same amount.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            int stHeight = PhoneUtil.getStatusBarHeight(getContext());
            scrollHeight += stHeight;
            ViewGroup.LayoutParams headerparams = titleBar.getLayoutParams();
            headerparams.height += stHeight;
            titleBar.setLayoutParams(headerparams);
            ViewGroup.MarginLayoutParams avatarparams = (ViewGroup.MarginLayoutParams) avatarView.getLayoutParams();
            avatarparams.topMargin += stHeight;
            avatarView.setLayoutParams(avatarparams);
        }
        //onclick
        avatarView.setOnClickListener(this);
        followButton.setOnClickListener(this);
        //events
        getController().register(this, 1);
        // The profile comes from the view parameter. It must be a UserBean for this cast; if it is
        // null, loadData shows only the loading state, because the request throws and the
        // exception is caught.
        user = (UserBean) viewParam.data;
        setHeaderCollapsed(false);
    }
    private void bindViews()
    {
        viewPager = (RDViewPager) findViewById(R.id.view_pager);
        avatarView = (FrescoImageView) findViewById(R.id.userinfo_iv_avatar);
        followIcon = (ImageView) findViewById(R.id.userinfo_tv_followicon);
        nameView = (TextView) findViewById(R.id.userinfo_tv_name);
        signView = (TextView) findViewById(R.id.userinfo_tv_sign);
        fansCountView = (TextView) findViewById(R.id.userinfo_tv_followcount);
        followButton = (TextView) findViewById(R.id.userinfo_tv_follow);
        infoLayout = (LinearLayout) findViewById(R.id.ll_userinfo_avatar);
        titleBar = (RelativeLayout) findViewById(R.id.top_layout);
        placeholderView = findViewById(R.id.layout_alphabackground);
        tabHost = (BottomLineTabHost) findViewById(R.id.tabs);
        tabLayout = (RelativeLayout) findViewById(R.id.layout_tabwrapper);
        stickyLayout = (LinearLayout) findViewById(R.id.sticky_layout);
        statusBarView = findViewById(R.id.sys_bar);
        topBgIcon = (ImageView) findViewById(R.id.iv_topbar_background);
        titleView = (TextView) findViewById(R.id.back_text_view);
        subTitleView = (TextView) findViewById(R.id.tv_subtitle);
        shareButton = (ImageView) findViewById(R.id.share_button);
        headerContainer = (LinearLayout) findViewById(R.id.header_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.all_layout);
        headerBar = (RelativeLayout) findViewById(R.id.base_top_bar);
        topTitleLayout = (RelativeLayout) findViewById(R.id.top_title_layout);
    }
    /**
     * Returns the header container of the page at index when that page is a UserArticleListView,
     * otherwise null; its top inside the list is what the sticky layout follows.
     */
    final View getScrollableViewAt(int index)
    {
        try
        {
            BaseView v = pagerAdapter.getPageView(index);
            if (v != null)
            {
                if (v instanceof UserArticleListView)
                {
                    UserArticleListView aListView = (UserArticleListView) v;
                    return aListView.headerContainer;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same lookup as getListViewAt, but for the page's list_layout refresh layout.
     */
    final PtrListLayout getRefreshLayoutAt(int index)
    {
        try
        {
            BaseView v = pagerAdapter.getPageView(index);
            if (v != null)
            {
                PtrListLayout ptr = (PtrListLayout) v.findViewById(R.id.list_layout);
                if (ptr != null)
                {
                    return ptr;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Handed to every page as data1; it overrides nothing here.
     */
    TopicView.SubListRefreshListener refreshListener = new TopicView.SubListRefreshListener()
    {
    };
    @Override
    public void onPageScrolled(int i, float f, int index)
    {
        tabHost.scrollToTab(i, f);
    }
    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
    @Override
    public void onPageSelected(final int index)
    {
        tabHost.updateSelection(index);
        if (pagerAdapter != null)
        {
            try{
                pagerAdapter.selectPage(index);
                final PtrListLayout plv = getRefreshLayoutAt(index);
                plv.listView.addOnScrollListener(scrollListener);
            }catch(Exception e){
            }
        }
        // The newly selected list is placed at item 0 with the sticky layout's current top margin
        // as its offset. Its header then lines up with where the shared header is now drawn. A
        // page not built yet (the profile was closed before its answer came) has no list.
        final ListView anotherLv = getListViewAt(index);
        View stascrollv = getScrollableViewAt(index);
        RelativeLayout.LayoutParams alayoutParams = (RelativeLayout.LayoutParams) stickyLayout.getLayoutParams();
        if (anotherLv != null)
        {
            anotherLv.setSelectionFromTop(0, alayoutParams.topMargin);
        }
        // Updated after the list is repositioned, so from now on the scroll listener follows this
        // page. The event below fires only for type 2 and 4 users.
        currentTab = index;
        if (user.userType == 2
                || user.userType == 4)
        {
            DLOG.onEvent(UMConstant.PgcUserTabClick, currentTab == 0 ? "new" : "hot");
        }
    }
    @Override
    public void onTabChecked(int index)
    {
        viewPager.setCurrentItem(index, false);
    }
    @Override
    public void loadData()
    {
        super.loadData();
        if (!isLoaded() || isContentStateShown())
        {
            showContentState(ContentStateLayout.ContentStateType.Loading, 0, null);
        }
        try
        {
            updateUserInfo();
            API_User.fetchUserInfo(user.userId, userInfoCallback, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public Object getTag()
    {
        return getViewName();
    }
    @Override
    protected void adjustStatusBarHeight()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            int stHeight = PhoneUtil.getStatusBarHeight(getContext());
            View barV = findViewById(R.id.sys_bar);
            if (barV != null)
            {
                barV.setVisibility(View.VISIBLE);
                android.view.ViewGroup.LayoutParams params = barV
                        .getLayoutParams();
                params.height = stHeight;
                barV.setLayoutParams(params);
            }
            if (headerBar != null)
            {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) headerBar
                        .getLayoutParams();
                params.topMargin += stHeight;
                headerBar.setLayoutParams(params);
            }
        }
    }
    /**
     * Shared by every page's list; it acts only on events from the current tab's list, so a list
     * scrolling while not shown moves nothing.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
    {
        // How far the sticky layout may rise, computed on the first scroll event: scrollHeight
        // minus the header height, minus the tab host height when the tab row is visible, minus
        // sticklayout_margin. A result of exactly 0 is recomputed on every event.
        int scrollThreshold = 0;
        @Override
        public void onScrollStateChanged(AbsListView listView, int state)
        {
            // When scrolling stops with the current list's header back at top 0, a collapsed
            // header is expanded, but only if no animation is running.
            if (state == android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
                final ListView anotherLv = getListViewAt(currentTab);
                final View scrollableView = getScrollableViewAt(currentTab);
                if (listView == anotherLv
                        && scrollableView != null
                        && scrollableView.getTop() == 0)
                {
                    if (headerCollapsed && animator == null)
                    {
                        animateHeader(!headerCollapsed);
                    }
                }
            }
        }
        @Override
        public void onScroll(AbsListView listView, int i, int j, int k)
        {
            if (scrollThreshold == 0)
            {
                // E.g. scrollHeight 708, header 168, tabs 126 and margin 30 give 384, so the
                // sticky layout's top margin can go no lower than -384.
                scrollThreshold = scrollHeight - headerContainer.getMeasuredHeight();
                if (tabLayout.getVisibility() == View.VISIBLE)
                {
                    scrollThreshold -= tabHost.getMeasuredHeight();
                }
                scrollThreshold -= getResources().getDimensionPixelSize(R.dimen.sticklayout_margin);
            }
            RelativeLayout.LayoutParams alayoutParams = (RelativeLayout.LayoutParams) stickyLayout.getLayoutParams();
            final ListView anotherLv = getListViewAt(currentTab);
            final View scrollableView = getScrollableViewAt(currentTab);
            if (listView == anotherLv
                    && scrollableView != null)
            {
                // The sticky layout follows the page header's top, clamped at -scrollThreshold so
                // it stays pinned once the header has scrolled that far.
                alayoutParams.topMargin = scrollableView.getTop();
                if (alayoutParams.topMargin <= -scrollThreshold)
                {
                    alayoutParams.topMargin = -scrollThreshold;
                }
                stickyLayout.setLayoutParams(alayoutParams);
            }
            //title
            Point point = UiUtil.getRelativeLocation(headerContainer, avatarView);
            if (headerCollapsed)
            {
                boolean shouldCollapsed = point.y < 0;
                if (!shouldCollapsed)
                {
                    animateHeader(!headerCollapsed);
                }
            }
            else
            {
                boolean shouldCollapse = point.y <= 0;
                if (shouldCollapse)
                {
                    animateHeader(headerCollapsed ? false : true);
                }
            }
        }
    };
    @Override
    public void onClick(View view)
    {
        // Taps that ClickUtil counts as too fast are ignored.
        if (ClickUtil.isFastClick())
        {
            return;
        }
        switch (view.getId())
        {
        case R.id.share_button:
            //share
            if (user != null)
            {
                // Opens the multi-share dialog with share type 5 and this user.
                ShareDialog.ShareObj shareObj = new ShareDialog.ShareObj(5, user, null);
                (new MultiShareDialog(getContext(), shareObj, null)).show();
            }
            break;
        case R.id.userinfo_tv_follow:
            // Requires login first; if that check fails nothing is marked pending. The reply
            // clears followPending whether it succeeds or fails.
            if (!followPending)
            {
                if (!UserMgr.requireLogin(getContext(), null))
                {
                    return;
                }
                followPending = true;
                try
                {
                    // The requested state is captured here, so the reply applies it even if
                    // user.followed changes in the meantime.
                    final boolean follow = !user.followed;
                    final JSONResponse jsonHandler = new JSONResponse()
                    {
                        @Override
                        public void onResponse(JSONObject jsonobj, int errcode,
                                String errmessage, boolean cache)
                        {
                            followPending = false;
                            if (jsonobj != null && errcode == 0)
                            {
                                user.followed = follow;
                                followButton.setText(user.followed ? "已关注"
                                        : "关注");
                                followButton.setSelected(user.followed);
                                followButton.setEnabled(!user.followed);
                                // Keeps the count at zero or above; e.g. unfollowing at 0 gives
                                // -1, which is reset to 0.
                                user.fanCount += user.followed ? 1 : -1;
                                if (user.fanCount < 0)
                                {
                                    user.fanCount = 0;
                                }
                                fansCountView.setText(StringUtil.formatCount((double) user.fanCount)
                                        + " 关注");
                                // Posts event 8198 with 1 for followed or 0 otherwise, plus the
                                // user.
                                EventManager.getInstance().sendEvent(8198,
                                        user.followed ? 1 : 0, 0, user);
                            }
                            else
                            {
                                // Uses the server message if there is one; otherwise the
                                // follow_failed text when the network is up, or a random
                                // no-network string when it is down.
                                String toast = errmessage;
                                if (StringUtil.isEmpty(errmessage))
                                {
                                    if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK)
                                    {
                                        toast = RT.getString(R.string.follow_failed);
                                    }
                                    else
                                    {
                                        toast = ContentStateLayout.getRandomString(R.array.str_network_none);
                                    }
                                }
                                ToastHelper.show(toast);
                            }
                        }
                    };
                    API_User.followUser(user, follow, jsonHandler);
                    // The analytics event is sent only when following a type 4 user, tagged with
                    // the current tab.
                    if (follow && user.userType == 4)
                    {
                        DLOG.onEvent(UMConstant.VUserviewDoFollow, currentTab == 0 ? "inNew" : "inHot");
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            break;
        // Opens the picture browser on a one-item list holding the avatar URL, starting at index
        // 0; nothing happens without an avatar, and any exception, such as a context that is not
        // an Activity, is ignored.
        case R.id.userinfo_iv_avatar:
            try
            {
                if (user != null && !StringUtil.isEmpty(user.avatar))
                {
                    List<String> list = new ArrayList<>();
                    list.add(user.avatar);
                    ViewGT.showBrowsePicturesDialog((Activity) getContext(), list,
                            0, 3, null);
                }
            }
            catch (Exception e)
            {
            }
            break;
        }
    }
}
