/*
 * Shows a two-page favorites screen: a tab strip sits over a pager whose pages are the article
 * list view and the topic list view. init inflates the layout, clamps the starting tab to 0 or 1
 * and then calls setupPagers. setupPagers links the two widgets both ways. Checking a tab jumps
 * the pager to that page. Scrolling or selecting a page moves the tab indicator, updates the
 * selected tab and logs an analytics event. The shared selectedTab field carries the starting
 * index into the deferred layout callback and then follows page selections.
 */
package com.zenrafen.android.view.mine;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrafen.android.R;
import com.zenrafen.android.view.mine.subpage.MyFavoritesArticleListView;
import com.zenrafen.android.view.mine.subpage.MyFavoritesTopicListView;

import java.util.ArrayList;

import org.lorralix.log.DLOG;
import org.lorralix.log.UMConstant;
import org.lorralix.util.UiUtil;
import org.lorralix.view.manager.BaseView;
import org.lorralix.view.manager.ViewParam;
import org.lorralix.widget.tabhost.scrollbottomline.BottomLineTabHost;
import org.lorralix.widget.viewpager.RDPagerAdapter;
import org.lorralix.widget.viewpager.RDPagerAdapter.PagerParam;
import org.lorralix.widget.viewpager.RDViewPager;

public class MyFavoritePageView extends BaseView implements ViewPager.OnPageChangeListener,
        BottomLineTabHost.OnTabCheckedChangeListener {

    RDPagerAdapter pagerAdapter;
    private ImageView backButton;
    BottomLineTabHost tabHost;
    private TextView titleText;
    private RelativeLayout headerLayout;
    private RDViewPager viewPager;
    /**
     * Page index, 0 or 1 once init has clamped it. The post-layout runnable in setupPagers reads
     * it, and onPageSelected overwrites it.
     */
    int selectedTab = 0;

    public MyFavoritePageView(Context context, ViewParam vp) {
        super(context, vp);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.titlebar_back_btn);
        tabHost = (BottomLineTabHost) findViewById(R.id.tabhost);
        titleText = (TextView) findViewById(R.id.titlebar_confirm_btn);
        headerLayout = (RelativeLayout) findViewById(R.id.titlebar_layout);
        viewPager = (RDViewPager) findViewById(R.id.viewpager);
    }

    private void setupPagers() {
        // These titles become both the tab labels and the ViewParam titles of the pages, so their
        // order must match the pager list below: index 0 is the article list and index 1 is the
        // topic list.
        String[] titles = new String[] {"八卦", "话题"};
        tabHost.setTabs(titles);
        tabHost.updateSelection(selectedTab);
        ArrayList<PagerParam> pagers = new ArrayList<PagerParam>();
        pagers.add(new RDPagerAdapter.PagerParam(MyFavoritesArticleListView.class, new ViewParam(titles[0])));
        pagers.add(new RDPagerAdapter.PagerParam(MyFavoritesTopicListView.class, new ViewParam(titles[1])));

        pagerAdapter = new RDPagerAdapter(pagers, true);
        tabHost.setOnTabCheckedChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(pagerAdapter);
        // Moves the pager straight to the starting page. The tab callback only fires on user
        // checks, so it is invoked by hand here.
        onTabChecked(selectedTab);

        // Once tabHost has been laid out, the runnable reapplies the selection, snaps the
        // indicator to the tab with no offset and logs the starting tab under the same event that
        // onPageSelected sends.
        UiUtil.runAfterLayout(tabHost, new Runnable() {

            @Override
            public void run() {
                tabHost.updateSelection(selectedTab);
                tabHost.scrollToTab(selectedTab, 0);
                DLOG.onEvent(UMConstant.MyFavoriteTabClick, getTabName(selectedTab));
            }
        });
    }

    @Override
    public String getViewName() {
        return "MyFavoritePageView";
    }

    @Override
    public void init() {
        setContentView(R.layout.view_my_favorite);
        initViews();
        tabHost.setIndicatorRatio(0.7f);

        setBackgroundResource(R.drawable.bg_day);
        // Any other incoming index falls back to the first tab, so -1 or 5 become 0. This must
        // happen before setupPagers reads selectedTab.
        selectedTab = viewParam.index;
        if (selectedTab < 0 || selectedTab > 1) {
            selectedTab = 0;
        }
        setupPagers();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset is the 0–1 fraction toward the next page. For example, position 0 with
        // offset 0.5 puts the indicator halfway between the two tabs.
        tabHost.scrollToTab(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps tab highlight and selectedTab in step with the pager and logs every page change,
        // whether it came from a swipe or a tab check.
        tabHost.updateSelection(position);
        selectedTab = position;
        DLOG.onEvent(UMConstant.MyFavoriteTabClick, getTabName(selectedTab));
    }

    @Override
    public void onTabChecked(int position) {
        // false jumps without the smooth-scroll animation.
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Analytics name for a page index: 1 maps to "topic" and every other value maps to "article".
     */
    String getTabName(int selectedTab) {
        switch (selectedTab) {
            case 1:
                return "topic";
            default:
                return "article";
        }
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public Object getTag() {
        return getViewName();
    }

}
