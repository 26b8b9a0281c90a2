/*
 * Hosts the four-page community section: a tab strip above a view pager whose pages are list views
 * built by a pager adapter. init inflates the layout, binds the child views, records the content
 * view's margin and width, and then calls setupTabs; every later step relies on the fields bound
 * here. Choosing a tab moves the pager, and each page change moves the tab indicator, logs an
 * analytics event, attaches the shared scroll listener to that page's list and re-applies the
 * hidden flag. Resume, pause and hide are forwarded to the adapter so the pages get them too.
 */
package com.zenrafen.android.view.main;

import android.content.Context;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.logic.UserMgr;
import com.zenrafen.android.view.BaseListView;
import com.zenrafen.android.view.ViewGT;
import com.zenrafen.android.view.community.CommunityEliteView;
import com.zenrafen.android.view.community.CommunityFollowResourceView;
import com.zenrafen.android.view.community.CommunityHotResourceView;
import com.zenrafen.android.view.community.CommunityNewestView;
import com.zenrafen.android.view.community.CommunityTopicView;

import java.util.ArrayList;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.ClickUtil;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.cobe.PtrListLayout;
import org.lorralix.widget.tabhost.scrollbottomline.BottomLineTabHost;
import org.lorralix.widget.tabhost.scrollbottomline.BottomLineTabHost.OnTabCheckedChangeListener;
import org.lorralix.widget.viewpager.RDPagerAdapter;
import org.lorralix.widget.viewpager.RDPagerAdapter.PagerParam;
import org.lorralix.widget.viewpager.RDViewPager;
import android.animation.ValueAnimator;

public class CommunityView extends BaseView
        implements OnPageChangeListener, OnClickListener, OnTabCheckedChangeListener {

    /**
     * Index 0 to 3 of the selected page; setupTabs sets it from the login state and onPageSelected
     * updates it on every switch.
     */
    int currentTab = 0;
    /**
     * Last value passed to setHidden. It is kept so that onPageSelected can re-apply it, because
     * it only takes effect on tab 0.
     */
    boolean hidden = false;
    /**
     * Layout with id contentLayout. A tap on it starts the publish flow, and setHidden toggles its
     * visibility.
     */
    View contentView;
    private RelativeLayout headerLayout;
    private ImageView logoImage;
    BottomLineTabHost tabHost;
    private TextView titleText;
    private RDViewPager viewPager;
    RDPagerAdapter pagerAdapter;
    /**
     * Copied from the content view's layout params in init, together with hiddenOffset.
     */
    int savedRightMargin;
    /**
     * The negative of the content view's layout width in init. For example, a width of 120 px
     * gives -120.
     */
    int hiddenOffset;

    /**
     * One shared listener instance, added to the current page's list view after the first layout
     * and again on every page selection.
     */
    OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }
    };

    public CommunityView(Context arg0, ViewParam params) {
        super(arg0, params);
    }

    /**
     * Returns true only for the five listed page classes and false for null. CommunityEliteView is
     * accepted even though setupTabs does not put it in the pager.
     */
    public static boolean isCommunityView(BaseView v) {
        if (v != null) {
            if (v instanceof CommunityFollowResourceView || v instanceof CommunityHotResourceView
                    || v instanceof CommunityNewestView || v instanceof CommunityTopicView
                    || v instanceof CommunityEliteView) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the adapter's page at index and looks up its child with id list_layout. It returns null
     * if the page does not exist yet, the child is missing, or any exception is thrown (for
     * example a failed cast), and it prints the stack trace. Callers dereference the result inside
     * try blocks.
     */
    final PtrListLayout getPageLayout(int index){
        try {
            BaseView view = pagerAdapter.getPageView(index);
            if(view != null){
                PtrListLayout listLayout = (PtrListLayout) view.findViewById(R.id.list_layout);
                if(listLayout != null) {
                    return listLayout;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    private void setupTabs() {
        // Logged-in users start on the first tab; everyone else starts on the second.
        currentTab = UserMgr.getInstance().isLogin() ? 0 : 1;
        // Both listeners are registered before the tabs and adapter are installed, which keeps the
        // tab strip and the pager in step in both directions.
        tabHost.setOnTabCheckedChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        // 底部TAB列表
        String[] titles = {"关注", "热门", "最新", "话题"};
        tabHost.setTabs(titles);
        tabHost.updateSelection(currentTab);
        // ViewPager内容
        ArrayList<PagerParam> params = new ArrayList<PagerParam>();
        ViewParam param1 = new ViewParam(titles[0]);
        // Only the first page gets a reference back to this host, through data1.
        param1.data1 = this;
        params.add(new PagerParam(CommunityFollowResourceView.class, param1));
        params.add(new PagerParam(CommunityHotResourceView.class, new ViewParam(titles[1])));
        params.add(new PagerParam(CommunityNewestView.class, new ViewParam(titles[2])));
        params.add(new PagerParam(CommunityTopicView.class, new ViewParam(titles[3])));
        // 滑动列表
        pagerAdapter = new RDPagerAdapter(params, true);
        viewPager.setAdapter(pagerAdapter);
        // Moves the pager straight to the initial tab before the first layout pass.
        this.onTabChecked(currentTab);
        // Deferred until the tab host has been laid out; it then re-applies the selection and
        // indicator position and logs the initial tab once. If the page is not created yet, the
        // listener step fails inside the try block.
        UiUtil.runAfterLayout(tabHost, new Runnable() {

            @Override
            public void run() {
                tabHost.updateSelection(currentTab);
                tabHost.scrollToTab(currentTab, 0);
                DLOG.onEvent(UMConstant.CommunityTabClick, getTabKey(currentTab));
                //设置当前ListView的滑动监听，但是还需要手动在左右切换滑动页面时动态切换对应引用
                try {
                    getPageLayout(currentTab).listView.addOnScrollListener(scrollListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public String getViewName() {
        return "CommunityView";
    }

    /**
     * Maps tab index to an analytics key: 1 to hot, 2 to new, 3 to topic. Any other index,
     * including 0 and out-of-range values, gives follow.
     */
    String getTabKey(int tab){
        String key = "follow";
        switch (tab){
            case 1:
                key = "hot";
                break;
            case 2:
                key = "new";
                break;
            case 3:
                key = "topic";
                break;
        }
        return key;
    }

    /**
     * The content is hidden only when the flag is set and tab 0 is shown. For example,
     * setHidden(true) on tab 2 leaves it visible, but swiping to tab 0 hides it, because
     * onPageSelected calls this method again.
     */
    public void setHidden(boolean hide) {
        hidden = hide;
        if(currentTab == 0 && hidden){
            contentView.setVisibility(View.INVISIBLE);
        }else{
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void init() {

        setContentView(R.layout.view_community);
        findViews();
        tabHost.setIndicatorRatio(0.7f);
        setBackgroundResource(R.color.bggrey);
        // The cast requires the parent layout to supply margin-capable layout params; otherwise
        // init throws.
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams)contentView.getLayoutParams();
        savedRightMargin = params.rightMargin;
        hiddenOffset = -params.width;
        // Starts invisible. The next setHidden or onPageSelected call decides whether it is shown.
        contentView.setVisibility(View.INVISIBLE);
        setupTabs();
        contentView.setOnClickListener(this);
    }

    @Override
    public void onTabChecked(int index) {
        // Jumps without animation. The pager's page-change callback then updates the tab strip.
        viewPager.setCurrentItem(index, false);
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    public void findViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.headerLayout);
        logoImage    = (ImageView)findViewById(R.id.logoImage);
        tabHost      = (BottomLineTabHost)findViewById(R.id.tabHost);
        titleText    = (TextView)findViewById(R.id.titleText);
        viewPager    = (RDViewPager)findViewById(R.id.viewPager);
        contentView  = findViewById(R.id.contentLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded so each page in the adapter sees the resume as well.
        pagerAdapter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded so each page in the adapter sees the pause as well.
        pagerAdapter.onPause();
    }

    @Override
    public Object getTag() {
        // Returns the view name string instead of a tag set on the view.
        return getViewName();
    }

    /**
     * Acts on the current page, which must be a BaseListView. At position 0 it starts a pull
     * refresh; below 20 it scrolls smoothly to the top; otherwise it jumps there with
     * setSelection. For example, position 5 animates and position 50 jumps. Every exception,
     * including a failed cast, is silently ignored.
     */
    public void scrollToTop() {
        // 页面滑动到顶部
        try {
            BaseListView pageView = (BaseListView) pagerAdapter.getPageView(currentTab);
            ListView listView = null;
            PtrListLayout listLayout = null;
            if (pageView != null) {
                listView = pageView.listView;
                listLayout = pageView.listLayout;
            }

            if (listView != null && listLayout != null) {
                int num = listView.getFirstVisiblePosition();
                if (num == 0) {
                    listLayout.autoRefresh();
                } else if (num <20) {
                    listView.smoothScrollToPositionFromTop(0,0);
                } else {
                    listView.setSelection(0);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        pagerAdapter.onHide();
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated taps before any action runs.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.contentLayout:
                // The publish type dialog opens only when requireLogin returns true.
                if (UserMgr.requireLogin(getContext(), null)) {
                    ViewGT.openPublishTypeDialog(null, getController());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Passes the fractional offset so the indicator follows the finger between tabs.
     */
    @Override
    public void onPageScrolled(int index, float offset, int distance) {
        // 手指左右滑动ViewPager
        tabHost.scrollToTab(index, offset);
    }

    @Override
    public void onPageSelected(int index) {
        // 点击底部TAB、手指左右滑动ViewPager
        tabHost.updateSelection(index);
        // Guards against a page callback arriving before setupTabs has created the adapter.
        if (pagerAdapter != null) {
            try {
                pagerAdapter.selectPage(index);
                //当ViewPager滑动时需要动态切换滑动监听
                getPageLayout(index).listView.addOnScrollListener(scrollListener);
            }catch (Exception e){}
        }
        // Updated after the listener step, so the new index is recorded and logged even when that
        // step fails.
        currentTab = index;
        DLOG.onEvent(UMConstant.CommunityTabClick,getTabKey(currentTab));

        // Re-applies the stored flag, because visibility depends on which tab is now current.
        setHidden(hidden);

    }

    /**
     * Copies each animated Float value into the content view's alpha. The animator must produce
     * Float values, and communityView must be set before the animation starts.
     */
    static class ContentAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {
        CommunityView communityView;

        @Override
        public void onAnimationUpdate(ValueAnimator valueanimator)
        {
            float f = ((Float)valueanimator.getAnimatedValue()).floatValue();
            communityView.contentView.setAlpha(f);
        }
    }
}
